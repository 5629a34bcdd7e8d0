package contabil;

import componente.Acesso;
import componente.Parceiro;
import componente.Propriedades;

import comum.modelo.FrmPrincipal;

import eddydata.sql.Conjunto;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Estado da sessão: usuário, exercício, órgão e mês de trabalho, parâmetros do sistema e
 * configuração, preenchidos pelo login (Main) e pelos parâmetros (CONTABIL_PARAMETRO).
 */
public class Global {

    public static Acesso gAcesso;
    public static Propriedades propriedades;
    public static FrmPrincipal principal;
    public static Parceiro parceiro = new Parceiro(null);
    public static final Versao versao = new Versao("1.0.0");

    public static int exercicio;
    public static String portaria;
    public static String entidade;
    public static boolean administrador;

    /** Condição (alias V = CONTABIL_VARIACAO) das variações que cancelam restos a pagar. */
    public static String condVariacao = "V.ID_FICHA IN (50, 54)";

    // Parâmetros do sistema (CONTABIL_PARAMETRO)
    public static boolean lancto_reo;
    public static boolean lancto_receita;
    public static boolean emissaoNota;
    public static boolean parcelarPagto;
    public static boolean preempenho;
    public static boolean imprimirRetencao;
    public static boolean emp_extra;
    public static boolean adiantamento;
    public static boolean realizadoAbertura;
    public static boolean anularOF;
    public static boolean numSubResto;
    public static boolean pagarSemSaldo;
    public static boolean modeloSiops;
    public static boolean alterarEmpenho;
    public static boolean imprimirEmpenhoAoSalvar;
    public static boolean liquidarPagto;
    public static boolean checarEstoque;
    public static boolean somarBAR;
    public static boolean utilizarCondPgto;
    public static boolean modelo2OF;
    public static int prazoPgto;
    public static int id_estoque;

    public static Parceiro getParceiro() {
        return parceiro;
    }

    /**
     * Abre o caixa do dia (data dd/MM/aaaa) do órgão e exercício atuais, se ainda não existe: o
     * de 1º de janeiro recebe o número 0, os demais o seguinte ao maior do exercício; os totais e
     * saldos do dia são então calculados pelos lançamentos já feitos nele.
     */
    public static void cadastrarCaixa(Acesso acesso, String data) {
        java.sql.Date dia = componente.Util.parseBrStrToSqlDate(data);
        try {
            java.sql.PreparedStatement ps = acesso.getEddyConexao().prepareStatement("SELECT MAX(ID_CAIXA),\n"
                    + "SUM(CASE WHEN DATA = ? THEN 1 ELSE 0 END) FROM CONTABIL_CAIXA WHERE ID_ORGAO = ? AND ID_EXERCICIO = ?");
            ps.setDate(1, dia);
            ps.setString(2, Orgao.id);
            ps.setInt(3, exercicio);
            java.sql.ResultSet rs = ps.executeQuery();
            rs.next();
            int numero = rs.getInt(1);
            boolean existe = rs.getInt(2) > 0;
            ps.close();
            if (existe) {
                return;
            }
            boolean primeiro = componente.Util.getMes(dia) == 1 && componente.Util.getDia(dia) == 1;
            ps = acesso.getEddyConexao().prepareStatement("INSERT INTO CONTABIL_CAIXA (DATA, ID_CAIXA, ID_EXERCICIO, ID_ORGAO, SALDO_ANTERIOR, SALDO_ATUAL,\n"
                    + "SALDO_BANCO, SALDO_BANCO_ANTERIOR, VL_ANULA_PAGTO, VL_ANULA_RECEITA, VL_DEPOSITO, VL_INTER_ATIVA, VL_INTER_PASSIVA, VL_PAGTO,\n"
                    + "VL_PAGTO_EXTRA, VL_RECEITA, VL_RECEITA_EXTRA, VL_RETIRADA) VALUES (?, ?, ?, ?, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)");
            ps.setDate(1, dia);
            ps.setInt(2, primeiro ? 0 : numero + 1);
            ps.setInt(3, exercicio);
            ps.setString(4, Orgao.id);
            ps.executeUpdate();
            ps.close();
        } catch (java.sql.SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        for (String tipo : new String[]{"REO", "REE", "ROA", "PGO", "PGE", "POA"}) {
            comum.Contabilizacao.atualizarCaixa(acesso, data, tipo, Orgao.id, exercicio);
        }
    }

    /** Rodapé dos relatórios. */
    public static String getRodape() {
        return "Acme Contabilidade - ver. " + versao.getVersao();
    }

    /**
     * Início do histórico de uma partida do diário conforme o tipo do lançamento que a gravou
     * (CONTABIL_DIARIO.TIPO); um tipo sem descrição volta como está.
     */
    public static String getHistorico(String tipo) {
        String[][] historicos = {
            {"ABE", "ABERTURA DO EXERCÍCIO"}, {"ADD", "ADIANTAMENTO DEVOLVIDO"}, {"ADU", "ADIANTAMENTO UTILIZADO"},
            {"COT", "CONVÊNIO"}, {"DSP", "ENCERRAMENTO DO EXERCÍCIO"}, {"E13", "ENCERRAMENTO DO EXERCÍCIO"},
            {"EMO", "EMPENHO ORÇAMENTÁRIO"}, {"EOA", "ANULAÇÃO DE EMPENHO ORÇAMENTÁRIO"},
            {"FRP", "ENCERRAMENTO DE RESTOS A PAGAR"}, {"IDS", "AJUSTE DE ENCERRAMENTO"},
            {"LEO", "LIQUIDAÇÃO ORÇAMENTÁRIA"}, {"LOA", "ANULAÇÃO DE LIQUIDAÇÃO ORÇAMENTÁRIA"},
            {"LRP", "LIQUIDAÇÃO DE RESTOS A PAGAR"}, {"LRA", "ANULAÇÃO DE LIQUIDAÇÃO DE RESTOS A PAGAR"},
            {"M14", "ENCERRAMENTO DO EXERCÍCIO"}, {"PEA", "ANULAÇÃO DE PAGAMENTO EXTRA-ORÇAMENTÁRIO"},
            {"PGE", "PAGAMENTO EXTRA-ORÇAMENTÁRIO"}, {"PGO", "PAGAMENTO ORÇAMENTÁRIO"},
            {"PGR", "PAGAMENTO DE RESTOS A PAGAR"}, {"PIT", "TRANSFERÊNCIA ENTRE CONTAS"},
            {"POA", "ANULAÇÃO DE PAGAMENTO ORÇAMENTÁRIO"}, {"PRA", "ANULAÇÃO DE PAGAMENTO DE RESTOS A PAGAR"},
            {"QCO", "QUITAÇÃO DE CONVÊNIO"}, {"REA", "ANULAÇÃO DE RECEITA EXTRA-ORÇAMENTÁRIA"},
            {"REE", "RECEITA EXTRA-ORÇAMENTÁRIA"}, {"REO", "RECEITA ORÇAMENTÁRIA"}, {"RET", "RETENÇÃO"},
            {"ROA", "ANULAÇÃO DE RECEITA ORÇAMENTÁRIA"}, {"TRB", "TRANSFERÊNCIA BANCÁRIA"}, {"VAR", "VARIAÇÃO PATRIMONIAL"}};
        for (String[] h : historicos) {
            if (h[0].equals(tipo)) {
                return h[1];
            }
        }
        return tipo;
    }

    /**
     * Correção apontada pela exportação de contas correntes: mostra os bancos (ids de
     * CONTABIL_BANCO) cujo código de compensação é inválido para que o usuário o corrija.
     */
    public static void alterarBancos(Acesso acesso, Conjunto bancos) {
        editar(acesso, "Bancos com código inválido", new String[]{"Banco", "Nome", "Código"}, 1, 2,
                "select ID_BANCO, NOME, COD_BANCO from CONTABIL_BANCO where ID_BANCO in " + marcadores(bancos) + " order by ID_BANCO",
                lista(bancos), "update CONTABIL_BANCO set COD_BANCO = ? where ID_BANCO = ?");
    }

    /**
     * Correção apontada pela exportação de contas correntes: mostra as contas bancárias (ids de
     * CONTABIL_CONTA dos órgãos dados) com agência, conta ou dígito inválidos para correção.
     */
    public static void alterarContas(Acesso acesso, Conjunto contas, Conjunto orgaos) {
        List<Object> valores = lista(contas);
        valores.addAll(lista(orgaos));
        editar(acesso, "Contas bancárias com dados inválidos", new String[]{"Conta", "Órgão", "Nome", "Agência", "Dígito ag.", "Número", "Dígito"}, 2, 3,
                "select ID_CONTA, ID_ORGAO, NOME, AGENCIA, DIGITO_AGENCIA, NUMERO, DIGITO_CONTA from CONTABIL_CONTA where ID_CONTA in "
                + marcadores(contas) + " and ID_ORGAO in " + marcadores(orgaos) + " order by ID_ORGAO, ID_CONTA", valores,
                "update CONTABIL_CONTA set AGENCIA = ?, DIGITO_AGENCIA = ?, NUMERO = ?, DIGITO_CONTA = ? where ID_CONTA = ? and ID_ORGAO = ?");
    }

    private static String marcadores(Conjunto c) {
        StringBuilder s = new StringBuilder("(");
        for (int i = 0; i < c.size(); i++) {
            s.append(i == 0 ? "?" : ", ?");
        }
        return s.append(")").toString();
    }

    /** Os elementos do conjunto, sem as aspas com que os códigos de texto são guardados. */
    private static List<Object> lista(Conjunto c) {
        List<Object> l = new ArrayList<Object>();
        for (int i = 0; i < c.size(); i++) {
            l.add(c.getElementoAt(i).replace("'", ""));
        }
        return l;
    }

    /**
     * Grade modal com as linhas da consulta; as colunas a partir de "editaveis" podem ser
     * alteradas, e Salvar grava cada linha com o update (valores editáveis e depois as chaves, as
     * primeiras colunas).
     */
    private static void editar(final Acesso acesso, String titulo, String[] colunas, final int chaves, final int editaveis, String sql, List<Object> valores,
            final String update) {
        final DefaultTableModel modelo = new DefaultTableModel(colunas, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return column >= editaveis;
            }
        };
        try {
            componente.EddyConnection c = acesso.novaTransacao();
            try {
                PreparedStatement ps = c.prepareStatement(sql);
                for (int i = 0; i < valores.size(); i++) {
                    ps.setObject(i + 1, valores.get(i));
                }
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    Object[] linha = new Object[colunas.length];
                    for (int i = 0; i < linha.length; i++) {
                        linha[i] = rs.getString(i + 1);
                    }
                    modelo.addRow(linha);
                }
            } finally {
                c.close();
            }
        } catch (Exception ex) {
            componente.Util.erro("Falha ao consultar os cadastros.", ex);
            return;
        }
        final JDialog dlg = new JDialog((java.awt.Frame) null, titulo, true);
        final JTable tabela = new JTable(modelo);
        JButton salvar = new JButton("Salvar");
        salvar.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (tabela.isEditing()) {
                    tabela.getCellEditor().stopCellEditing();
                }
                try {
                    componente.EddyConnection c = acesso.novaTransacao();
                    try {
                        PreparedStatement ps = c.prepareStatement(update);
                        for (int r = 0; r < modelo.getRowCount(); r++) {
                            int p = 1;
                            for (int col = editaveis; col < modelo.getColumnCount(); col++) {
                                ps.setObject(p++, modelo.getValueAt(r, col));
                            }
                            for (int col = 0; col < chaves; col++) {
                                ps.setObject(p++, modelo.getValueAt(r, col));
                            }
                            ps.executeUpdate();
                        }
                        c.commit();
                    } finally {
                        c.close();
                    }
                    dlg.dispose();
                } catch (Exception ex) {
                    componente.Util.erro("Falha ao salvar.", ex);
                }
            }
        });
        JPanel botoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        botoes.add(salvar);
        dlg.getContentPane().add(new JScrollPane(tabela), BorderLayout.CENTER);
        dlg.getContentPane().add(botoes, BorderLayout.SOUTH);
        dlg.setSize(650, 300);
        dlg.setLocationRelativeTo(null);
        dlg.setVisible(true);
    }

    public static class Orgao {

        public static String id;
        public static String nome;
        public static String uf;
    }

    public static class Usuario {

        public static String login;
        public static String nome;
        public static int perfil;
    }

    /** Mês de trabalho. */
    public static class Competencia {

        public static byte mes;
        public static int ano;

        /** Competência como aaaamm. */
        public static int getValue() {
            return ano * 100 + mes;
        }

        public static int obterCompetencia() {
            return getValue();
        }

        /** Mês de competência de um lançamento feito na data dada. */
        public static int obterCompetencia(Date data) {
            return componente.Util.getMes(data);
        }
    }

    public static class Versao {

        private final String versao;

        public Versao(String versao) {
            this.versao = versao;
        }

        public String getVersao() {
            return versao;
        }

        /** A versão como número: "1.0.0" → 100. */
        public int getIntValue() {
            return Integer.parseInt(versao.replace(".", ""));
        }
    }
}
