/*
 * Collects the month, the organs and, for some values of tipo, a model, system or function choice,
 * then makes imprimir build exactly one report class picked by tipo. The organ list is loaded from
 * CONTABIL_ORGAO with the working organ preselected. condicao turns the selection into the list
 * used inside the reports' IN (...) filters. cmbOpcao exists only for BAP and RZO and cmbFuncao
 * only for BAP, so imprimir reads them only in those branches. An unknown tipo prints nothing.
 */
package contabil;

import componente.Acesso;
import componente.Util;

import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;

import relatorio.RptDespesaFonteRecurso;
import relatorio.RptRazao;
import relatorio.balancete.RptBalanceteDividaFlutuante;
import relatorio.balancete.RptBalanceteDividaFundada;
import relatorio.balancete.RptBalanceteElemento;
import relatorio.balancete.RptBalanceteExtraSintetico;
import relatorio.balancete.RptBalanceteGrupo;
import relatorio.balancete.RptBalanceteGrupoFuncao;
import relatorio.balancete.RptBalanceteSubElemento;
import relatorio.balancete.RptBalanceteSubUA;
import relatorio.balancete.RptBalanceteSubUnidade;
import relatorio.balancete.RptBalanceteVariacao;
import relatorio.balancete.RptBalanceteXIV;
import relatorio.balancete.mcasp.RptBalancoOrcamentarioMCASP;
import relatorio.balancete.orcamentario.RptBalanceteAnexoI;
import relatorio.balancete.orcamentario.RptBalanceteAnexoVII;
import relatorio.balanco.RptBalancoFinanceiroMensalPCASP;

/**
 * Balancetes e razonetes do mês para os órgãos marcados. tipo: RAZ razonete geral, RZO razonete
 * de um sistema, BAR receitas orçamentárias, BAP despesas e dívidas (modelo à escolha), BEO
 * extra-orçamentárias, A12 a A15 balancetes orçamentário, financeiro, patrimonial e das variações.
 */
public class DlgBalancete extends DlgFiltroRelatorio {

    /**
     * The order is part of the logic: the BAP switch maps indexes 0 to 8 to reports by position,
     * and index 9 ("Anexo 7") falls to the default case. Reordering or inserting entries changes
     * which report prints.
     */
    private static final String[] MODELOS = {"Por elemento", "Por grupo", "Por subelemento", "Por unidade", "Por fonte de recurso", "Por subunidade",
        "Por grupo de uma função", "Dívida fundada", "Dívida flutuante", "Anexo 7 - programa de trabalho"};
    /**
     * Only the first character of the chosen entry reaches the RZO filter, e.g. "F - Financeiro"
     * gives F.
     */
    private static final String[] SISTEMAS = {"C - Compensação", "F - Financeiro", "O - Orçamentário", "P - Patrimonial"};
    private final String tipo;
    private final String titulo;
    private final JComboBox cmbMes;
    private final JList lstOrgao;
    private JComboBox cmbOpcao;
    private JComboBox cmbFuncao;

    public DlgBalancete(Acesso acesso, String titulo, String tipo) {
        super(null, acesso, titulo);
        this.tipo = tipo;
        this.titulo = titulo;
        cmbMes = mes("Mês:");
        if (tipo.equals("BAP")) {
            cmbOpcao = lista("Modelo:", (Object[]) MODELOS);
        } else if (tipo.equals("RZO")) {
            cmbOpcao = lista("Sistema:", (Object[]) SISTEMAS);
        }
        // Each entry has the form "id - name". Both the preselection below and condicao depend on
        // that exact " - " separator.
        Vector<String> orgaos = new Vector<String>();
        for (Object[] o : acesso.getMatrizPura("SELECT ID_ORGAO, NOME FROM CONTABIL_ORGAO ORDER BY ID_ORGAO")) {
            orgaos.add(Util.extrairStr(o[0]) + " - " + Util.extrairStr(o[1]));
        }
        lstOrgao = new JList(orgaos);
        lstOrgao.setVisibleRowCount(5);
        for (int i = 0; i < orgaos.size(); i++) {
            // Matching the id followed by a space keeps id "1" from also selecting "10 - ...".
            if (orgaos.get(i).startsWith(Global.Orgao.id + " ")) {
                lstOrgao.addSelectionInterval(i, i);
            }
        }
        linha("Órgãos:", new JScrollPane(lstOrgao));
        if (tipo.equals("BAP")) {
            Vector<String> funcoes = new Vector<String>();
            // Only functions with no parent (ID_PARENTE IS NULL) are offered.
            for (Object[] o : acesso.getMatrizPura("SELECT ID_FUNCAO, NOME FROM CONTABIL_FUNCAO WHERE ID_PARENTE IS NULL ORDER BY ID_FUNCAO")) {
                funcoes.add(Util.extrairStr(o[0]) + " - " + Util.extrairStr(o[1]));
            }
            cmbFuncao = lista("Função (por grupo de uma função):", funcoes.toArray());
        }
        // montar packs the dialog, so it must come after every row has been added.
        montar();
    }

    /** Os órgãos selecionados, entre aspas e separados por vírgula. */
    private String condicao() {
        String condicao = "";
        for (Object o : lstOrgao.getSelectedValues()) {
            // Takes the text before the first " - " in each selected entry. With "01 - A" and "03
            // - B" selected, the two ids, each passed through Util.quotarStr, are joined by one
            // comma. The result is empty when nothing is selected.
            condicao += (condicao.length() == 0 ? "" : ",") + Util.quotarStr(o.toString().substring(0, o.toString().indexOf(" - ")));
        }
        return condicao;
    }

    protected void imprimir(boolean visualizar) {
        String where = condicao();
        // An empty list would give the filters an empty IN (), so printing stops here.
        if (where.length() == 0) {
            Util.mensagemAlerta("Selecione ao menos um órgão!");
            return;
        }
        // Combo index 0 is January, so index 2 gives month 3.
        int mes = cmbMes.getSelectedIndex() + 1;
        String nomeMes = cmbMes.getSelectedItem().toString();
        String exercicio = String.valueOf(Global.exercicio);
        String data1 = "01/" + Util.formatar("00", mes) + "/" + exercicio;
        // For mes 3 this gives "01/03/" and "31/03/" each followed by the exercise, the first and
        // last days of the chosen month.
        String data2 = comum.Funcao.getUltimoDiaMes(Global.exercicio, mes) + "/" + Util.formatar("00", mes) + "/" + exercicio;
        if (tipo.equals("RAZ") || tipo.equals("RZO")) {
            // plano limits the chart of accounts to the exercise. For RZO it also limits it to the
            // chosen system letter.
            String plano = " AND N6.ID_EXERCICIO = " + Global.exercicio;
            if (tipo.equals("RZO")) {
                plano += " AND N6.SISTEMA = " + Util.quotarStr(cmbOpcao.getSelectedItem().toString().substring(0, 1));
            }
            // diario limits entries to the selected organs and the month's dates. The dates are
            // converted with Util.parseSqlDate for the database kind given by acesso.getSgbd().
            String diario = " AND N6.ID_EXERCICIO = " + Global.exercicio + " AND N6.ID_ORGAO IN (" + where + ") AND N6.DATA BETWEEN "
                    + Util.parseSqlDate(data1, acesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, acesso.getSgbd());
            new RptRazao(acesso, visualizar, plano, diario, "", titulo + " - " + nomeMes + "/" + exercicio, false, this, false, false).exibirRelatorio();
        } else if (tipo.equals("BAR")) {
            new RptBalanceteAnexoI(this, acesso, where, visualizar, data1, data2).exibirRelatorio();
        } else if (tipo.equals("BAP")) {
            // This switches on the position in MODELOS, not on the text.
            switch (cmbOpcao.getSelectedIndex()) {
                case 0: new RptBalanceteElemento(acesso, visualizar, mes, exercicio, nomeMes, where).exibirRelatorio(); break;
                case 1: new RptBalanceteGrupo(this, acesso, visualizar, mes, exercicio, nomeMes, where).exibirRelatorio(); break;
                case 2: new RptBalanceteSubElemento(this, acesso, visualizar, mes, exercicio, nomeMes, where).exibirRelatorio(); break;
                case 3: new RptBalanceteSubUnidade(this, acesso, visualizar, mes, exercicio, nomeMes, where).exibirRelatorio(); break;
                // This report gets the month and name but not the organ list.
                case 4: new RptDespesaFonteRecurso(acesso, mes, visualizar, nomeMes).exibirRelatorio(); break;
                case 5: new RptBalanceteSubUA(this, acesso, visualizar, mes, exercicio, nomeMes, where).exibirRelatorio(); break;
                case 6:
                    String funcao = cmbFuncao.getSelectedItem().toString();
                    // For an entry "04 - Administração", indexOf + 3 skips the separator to give
                    // "Administração" as the name. The text before the separator, "04", goes as
                    // the last argument.
                    new RptBalanceteGrupoFuncao(this, acesso, visualizar, mes, funcao.substring(funcao.indexOf(" - ") + 3), nomeMes, where,
                            funcao.substring(0, funcao.indexOf(" - "))).exibirRelatorio();
                    break;
                case 7: new RptBalanceteDividaFundada(this, acesso, visualizar, mes, where).exibirRelatorio(); break;
                case 8: new RptBalanceteDividaFlutuante(this, acesso, visualizar, mes, where).exibirRelatorio(); break;
                // This is reached only by index 9, "Anexo 7 - programa de trabalho".
                default: new RptBalanceteAnexoVII(this, acesso, where, visualizar, data1, data2).exibirRelatorio();
            }
        } else if (tipo.equals("BEO")) {
            new RptBalanceteExtraSintetico(this, acesso, visualizar, mes, exercicio, nomeMes, where).exibirRelatorio();
        } else if (tipo.equals("A12")) {
            new RptBalancoOrcamentarioMCASP(acesso, visualizar, mes, where).exibirRelatorio();
        } else if (tipo.equals("A13")) {
            new RptBalancoFinanceiroMensalPCASP(acesso, visualizar, mes, where).exibirRelatorio();
        } else if (tipo.equals("A14")) {
            new RptBalanceteXIV(acesso, visualizar, mes, where, 0).exibirRelatorio();
        } else if (tipo.equals("A15")) {
            new RptBalanceteVariacao(acesso, visualizar, mes, where, this).exibirRelatorio();
        }
    }
}
