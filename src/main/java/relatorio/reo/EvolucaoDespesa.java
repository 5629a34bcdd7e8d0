package relatorio.reo;

import componente.Acesso;
import componente.CampoValor;
import componente.Util;

import comum.modelo.FrmPrincipal;

import contabil.Global;

import java.sql.PreparedStatement;

import javax.swing.JOptionPane;

/**
 * Evolução da despesa de exercícios anteriores: por exercício e para o Global.Orgao, os valores
 * mensais de CONTABIL_EVOLUCAO_DESPESA, uma linha por subelemento de despesa com pessoal.
 * RptPessoalApuracao1 lê esta tabela quando Global.lancto_reo está ligado.
 */
public class EvolucaoDespesa extends ModeloReoAnterior {

    private static final String[] MESES = {"VL_JAN", "VL_FEV", "VL_MAR", "VL_ABR", "VL_MAI", "VL_JUN",
        "VL_JUL", "VL_AGO", "VL_SET", "VL_OUT", "VL_NOV", "VL_DEZ"};
    private static final String[] TITULOS = {"Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho",
        "Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro"};

    /** A chave de cada linha é o ID_REGDESPESA, dentro do exercício e órgão da grade. */
    public EvolucaoDespesa(FrmPrincipal principal, Acesso a) {
        super(principal, a, "Evolução da Despesa nos Últimos 12 Meses", "CONTABIL_EVOLUCAO_DESPESA", "ID_REGDESPESA",
                "Incluir Anexo", 110, "Despesas", 300, TITULOS, 100,
                "Existem despesas já cadastradas para este exercício, se voce continuar todas as despesas serão excluídas.\nDeseja Continuar ?",
                "Falha ao salvar evolução da despesa.", "Falha ao incluir despesas.");
    }

    protected String sqlGrade(String id_exercicio) {
        return "SELECT D.ID_DESPESA || ' - ' || D.NOME AS DESPESA, E.VL_JAN, E.VL_FEV, E.VL_MAR, E.VL_ABR, E.VL_MAI, E.VL_JUN,"
                + " E.VL_JUL, E.VL_AGO, E.VL_SET, E.VL_OUT, E.VL_NOV, E.VL_DEZ, E.ID_REGDESPESA"
                + "\nFROM CONTABIL_EVOLUCAO_DESPESA E"
                + "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_REGDESPESA"
                + " WHERE E.ID_EXERCICIO = " + id_exercicio
                + " AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " ORDER BY 1";
    }

    /** Grava os doze meses da linha em edição. */
    protected boolean gravar(double[] valores, String chave) throws Exception {
        if (comboExercicio.getSelectedIndex() == -1) {
            JOptionPane.showMessageDialog(this, "Selecione um Exercicio.", "Atenção", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        StringBuilder sql = new StringBuilder("UPDATE CONTABIL_EVOLUCAO_DESPESA SET ");
        for (int m = 0; m < 12; m++) {
            sql.append(m == 0 ? "" : ", ").append(MESES[m]).append(" = ?");
        }
        sql.append(" WHERE ID_EXERCICIO = ? AND ID_ORGAO = ? AND ID_REGDESPESA = ?");
        PreparedStatement ps = acesso.getEddyConexao().prepareStatement(sql.toString());
        try {
        for (int m = 1; m <= 12; m++) {
            ps.setDouble(m, valores[m - 1]);
        }
        ps.setInt(13, Integer.parseInt(((CampoValor) comboExercicio.getSelectedItem()).getId()));
        ps.setString(14, Global.Orgao.id);
        ps.setInt(15, Integer.parseInt(chave));
        ps.executeUpdate();
        } finally {
        ps.close();
        }
        return true;
    }

    /**
     * As linhas são os subelementos de pessoal (grupo 31 e 3.3.90.34) do plano de despesa em uso
     * (Global.exercicio), que são os que RptPessoalApuracao1 soma.
     */
    protected void inserirLinhas(int id_exercicio) throws Exception {
        PreparedStatement ps = acesso.getEddyConexao().prepareStatement(
                "INSERT INTO CONTABIL_EVOLUCAO_DESPESA (ID_EXERCICIO, ID_ORGAO, ID_REGDESPESA, VL_JAN, VL_FEV, VL_MAR, VL_ABR,"
                + " VL_MAI, VL_JUN, VL_JUL, VL_AGO, VL_SET, VL_OUT, VL_NOV, VL_DEZ)"
                + "\nSELECT ?, ?, D.ID_REGDESPESA, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 FROM CONTABIL_DESPESA D"
                + "\nWHERE D.ID_EXERCICIO = ? AND D.NIVEL = 6"
                + "\nAND (SUBSTRING(D.ID_DESPESA FROM 1 FOR 2) = '31' OR SUBSTRING(D.ID_DESPESA FROM 1 FOR 6) = '339034')");
        ps.setInt(1, id_exercicio);
        ps.setString(2, Global.Orgao.id);
        ps.setInt(3, Global.exercicio);
        try {
        ps.executeUpdate();
        } finally {
        ps.close();
        }
    }
}
