/*
 * Static session state shared by the whole program: the exercício, the órgão, the user, the
 * working month and the system parameters, together with helpers that act on that state. The
 * caixa, liquidação and pagamento helpers bind Orgao.id and exercicio, so these must be set before
 * the helpers are called. novaLiquidacao inserts a liquidação and hands it to alterarLiquidacao,
 * which links retentions and reposts the LEO entry, while novoPagamento records a payment and
 * posts it. alterarBancos and alterarContas share editar, which loads rows into a modal grid and
 * writes the edited columns back in one transaction. Orgao, Usuario and Competencia are static
 * holders that are never instantiated here.
 */
package contabil;

import componente.Acesso;
import componente.EddyConnection;
import componente.Parceiro;
import componente.Propriedades;
import componente.Util;

import comum.Contabilizacao;
import comum.Funcao;
import comum.modelo.FrmPrincipal;

import eddydata.sql.Conjunto;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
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
    /**
     * Read by getRodape, and as a number through getIntValue.
     */
    public static final Versao versao = new Versao("1.0.0");

    /**
     * Bound as the exercício in the helpers' queries and inserts, and in the recontabilization
     * forms.
     */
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
        // One query returns both the highest caixa number of the exercício and how many caixas
        // already exist on the given day. When no caixa exists yet, both are SQL null, which
        // getInt reads as 0.
        java.sql.Date dia = componente.Util.parseBrStrToSqlDate(data);
        java.sql.PreparedStatement ps = null;
        try {
            ps = acesso.getEddyConexao().prepareStatement("SELECT MAX(ID_CAIXA),\n"
                    + "SUM(CASE WHEN DATA = ? THEN 1 ELSE 0 END) FROM CONTABIL_CAIXA WHERE ID_ORGAO = ? AND ID_EXERCICIO = ?");
            ps.setDate(1, dia);
            ps.setString(2, Orgao.id);
            ps.setInt(3, exercicio);
            java.sql.ResultSet rs = ps.executeQuery();
            rs.next();
            int numero = rs.getInt(1);
            boolean existe = rs.getInt(2) > 0;
            ps.close();
            // An existing day returns at once, and its totals are not recomputed.
            if (existe) {
                return;
            }
            // 1 January gets number 0; any other day gets the highest number plus one, so with
            // caixas 0 to 41 already recorded, a new day gets 42.
            boolean primeiro = componente.Util.getMes(dia) == 1 && componente.Util.getDia(dia) == 1;
            // Every total and balance starts at zero, and the loop below fills them in.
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
            // SQL failures are turned into unchecked exceptions, which skips the totals loop.
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (java.sql.SQLException e) {
                }
            }
        }
        // Recomputes the day's totals from the entries of each of these six types, one call per
        // type.
        for (String tipo : new String[]{"REO", "REE", "ROA", "PGO", "PGE", "POA"}) {
            comum.Contabilizacao.atualizarCaixa(acesso, data, tipo, Orgao.id, exercicio);
        }
    }

    /** Rodapé dos relatórios. */
    public static String getRodape() {
        return "Acme Contabilidade - ver. " + versao.getVersao();
    }

    /** Empenhos orçamentários do exercício (e seus sub-empenhos): a liquidação deles é escriturada (LEO). */
    private static boolean isOrcamentario(String tipo_despesa) {
        return "EMO".equals(tipo_despesa) || "SEO".equals(tipo_despesa);
    }

    /**
     * Completa a liquidação gravada (nova ou alterada): liga a ela as retenções do empenho que
     * ainda não têm liquidação e, na despesa orçamentária, refaz a escrituração (LEO) com o valor
     * e a data atuais.
     */
    public static void alterarLiquidacao(Acesso acesso, int id_liquidacao, String tipo_despesa) {
        EddyConnection c = acesso.getEddyConexao();
        List<Object[]> v = Funcao.consultar(c, "SELECT L.ID_REGEMPENHO, L.VALOR, L.DATA, E.ID_FICHA FROM CONTABIL_LIQUIDACAO L\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO WHERE L.ID_LIQUIDACAO = ?", id_liquidacao);
        // A missing liquidação returns silently, with nothing changed.
        if (v.isEmpty()) {
            return;
        }
        Object[] l = v.get(0);
        try {
            // Every retention of the empenho that is not yet linked is attached to this
            // liquidação; retentions already linked to another liquidação keep their link.
            Funcao.executar(c, "UPDATE CONTABIL_RETENCAO SET ID_LIQUIDACAO = ? WHERE ID_REGEMPENHO = ? AND ID_LIQUIDACAO IS NULL", id_liquidacao, l[0]);
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        // Only EMO or SEO empenhos are reposted; any other type, such as EMR, only gets the
        // retention link.
        if (isOrcamentario(tipo_despesa)) {
            Contabilizacao.LanctoEscriturar lancto = new Contabilizacao.LanctoEscriturar();
            lancto.id_orgao = Orgao.id;
            lancto.id_exercicio = exercicio;
            lancto.id_lancto = id_liquidacao;
            lancto.tipo_evento = "LEO";
            lancto.evento = "LEO";
            // The old LEO rows are removed before posting, so an edited liquidação replaces its
            // entries instead of adding a second set.
            Contabilizacao.removerEscrituracao(acesso, lancto, "LEO");
            lancto.id_regempenho = Util.extrairInteiro(l[0]);
            lancto.id_ficha = Util.extrairInteiro(l[3]);
            lancto.valor = Util.extrairDouble(l[1]);
            lancto.data = Util.parseSqlToBrDate(l[2]);
            // ContabilizacaoException is unchecked, so a failed posting reaches the caller after
            // the retention update has already run.
            Contabilizacao.escriturarDespesa_inserir(c, lancto, acesso.getSgbd());
        }
    }

    /** Como a outra forma: true para a despesa orçamentária (EMO), false para restos (EMR). */
    public static void alterarLiquidacao(Acesso acesso, int id_liquidacao, boolean orcamentaria) {
        // true becomes EMO, which is reposted; false becomes EMR, which only links retentions.
        alterarLiquidacao(acesso, id_liquidacao, orcamentaria ? "EMO" : "EMR");
    }

    /**
     * Liquidação automática do empenho: o saldo empenhado ainda não liquidado, na data e no
     * vencimento do empenho, completada por alterarLiquidacao.
     */
    public static void novaLiquidacao(Acesso acesso, int id_regempenho, String tipo_despesa) {
        EddyConnection c = acesso.getEddyConexao();
        List<Object[]> v = Funcao.consultar(c, "SELECT DATA, VENCIMENTO, HISTORICO, DOCUMENTO FROM CONTABIL_EMPENHO WHERE ID_REGEMPENHO = ?", id_regempenho);
        // The amount is what was empenhado minus what was liquidado; for example, 1000 empenhado
        // and 600 liquidado give a liquidação of 400. Nothing is created when the empenho is
        // missing or the amount is zero or less.
        double valor = Funcao.getSaldoEmpenhado(c, id_regempenho) - Funcao.getSaldoLiquidado(c, id_regempenho);
        if (v.isEmpty() || valor <= 0) {
            return;
        }
        Object[] e = v.get(0);
        // The id is taken from the GEN_LIQUIDACAO generator before the insert.
        int id_liquidacao = Acesso.generatorFirebird(c, "GEN_LIQUIDACAO");
        try {
            // Date, due date, history and document are copied from the empenho, and the operator
            // is the logged-in user.
            Funcao.executar(c, "INSERT INTO CONTABIL_LIQUIDACAO (ID_LIQUIDACAO, ID_REGEMPENHO, ANULACAO, VALOR, DATA, VENCIMENTO, HISTORICO,\n"
                    + "DOCUMENTO, OPERADOR, IMPRESSO) VALUES (?, ?, 'N', ?, ?, ?, ?, ?, ?, 'N')",
                    id_liquidacao, id_regempenho, valor, e[0], e[1], e[2], e[3], Usuario.login);
        } catch (SQLException ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }
        alterarLiquidacao(acesso, id_liquidacao, tipo_despesa);
    }

    /**
     * Pagamento automático do saldo liquidado e não pago do empenho, na data do empenho, pela
     * primeira conta bancária ativa do órgão com o recurso da ficha: grava o pagamento, o
     * movimento bancário e a escrituração (PGO, ou PGR nos restos).
     */
    public static void novoPagamento(Acesso acesso, int id_regempenho, String tipo_despesa) {
        EddyConnection c = acesso.getEddyConexao();
        // The empenho must exist, because an empty result throws on get(0).
        Object[] e = Funcao.consultar(c, "SELECT E.DATA, E.ID_EMPENHO, E.ID_FICHA, FD.ID_RECURSO, F.NOME, E.ID_ORGAO FROM CONTABIL_EMPENHO E\n"
                + "LEFT JOIN CONTABIL_FICHA_DESPESA FD ON FD.ID_FICHA = E.ID_FICHA AND FD.ID_ORGAO = E.ID_ORGAO AND FD.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "LEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO WHERE E.ID_REGEMPENHO = ?", id_regempenho).get(0);
        // Pays what was liquidado minus the sum already paid; for example, 400 liquidado and 150
        // paid give 250.
        double valor = Funcao.getSaldoLiquidado(c, id_regempenho)
                - Util.extrairDouble(Funcao.valor(c, "SELECT SUM(VALOR) FROM CONTABIL_PAGAMENTO WHERE ID_REGEMPENHO = ?", id_regempenho));
        if (valor <= 0) {
            return;
        }
        // Takes the lowest-numbered account of the empenho's órgão with the ficha's recurso whose
        // ATIVO is not 'N'; a null ATIVO counts as active.
        Object id_conta = Funcao.valor(c, "SELECT FIRST 1 ID_CONTA FROM CONTABIL_CONTA WHERE ID_ORGAO = ? AND ID_RECURSO = ?\n"
                + "AND COALESCE(ATIVO, 'S') <> 'N' ORDER BY ID_CONTA", e[5], e[3]);
        // Without such an account the user is warned and nothing is written.
        if (id_conta == null) {
            Util.mensagemAlerta("Não há conta bancária do recurso " + Util.extrairStr(e[3]) + " para o pagamento automático.");
            return;
        }
        // The empenho's whole retention is deducted: 250 with 30 retained gives VL_LIQUIDO 220.
        double vl_retencao = Util.extrairDouble(Funcao.valor(c, "SELECT SUM(VALOR) FROM CONTABIL_RETENCAO WHERE ID_REGEMPENHO = ?", id_regempenho));
        String historico = "PAGTO EMP." + Util.extrairStr(e[1]) + " " + Util.extrairStr(e[4]);
        int id_pagto = Acesso.generatorFirebird(c, "GEN_PAGAMENTO");
        Date data = Util.extrairDate(e[0]);
        try {
            // COMP_CADASTRO is the year times 100 plus the month of the payment date, so month 3
            // of year A gives A*100+3.
            Funcao.executar(c, "INSERT INTO CONTABIL_PAGAMENTO (ID_PAGTO, ANULACAO, ID_REGEMPENHO, ID_EXERCICIO, ID_ORGAO, DATA, ID_CONTA, HISTORICO,\n"
                    + "VALOR, VL_LIQUIDO, VL_RETENCAO, ID_RECURSO, COMP_CADASTRO) VALUES (?, 'N', ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    id_pagto, id_regempenho, exercicio, e[5], data, id_conta, historico, valor, valor - vl_retencao, vl_retencao, e[3],
                    Util.getAno(data) * 100 + Util.getMes(data));
        } catch (SQLException ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }
        Contabilizacao.LanctoEscriturar lancto = new Contabilizacao.LanctoEscriturar();
        lancto.id_orgao = Util.extrairStr(e[5]);
        lancto.id_exercicio = exercicio;
        lancto.id_lancto = id_pagto;
        // EMO and SEO post PGO, and any other type posts PGR.
        lancto.tipo_evento = isOrcamentario(tipo_despesa) ? "PGO" : "PGR";
        lancto.evento = lancto.tipo_evento;
        lancto.id_regempenho = id_regempenho;
        lancto.id_ficha = Util.extrairInteiro(e[2]);
        lancto.id_regplano = Util.extrairInteiro(Funcao.valor(c, "SELECT D.ID_REGPLANO FROM CONTABIL_EMPENHO E\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO WHERE E.ID_REGEMPENHO = ?", id_regempenho));
        lancto.id_conta = Util.extrairInteiro(id_conta);
        lancto.id_recurso = Util.extrairStr(e[3]);
        lancto.data = Util.parseSqlToBrDate(data);
        lancto.valor = valor;
        lancto.vl_retencao = vl_retencao;
        lancto.historico = historico;
        Contabilizacao.escriturarPagto_inserir(acesso, lancto, acesso.getSgbd());
    }

    /**
     * Início do histórico de uma partida do diário conforme o tipo do lançamento que a gravou
     * (CONTABIL_DIARIO.TIPO); um tipo sem descrição volta como está.
     */
    public static String getHistorico(String tipo) {
        // A linear search of a fixed table of type codes and descriptions; for example, "TRB"
        // gives "TRANSFERÊNCIA BANCÁRIA".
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
        // The first column (the id) is the key, and editing starts at column 2, so the name is
        // read-only and only the code can change. The update binds COD_BANCO and then ID_BANCO.
        editar(acesso, "Bancos com código inválido", new String[]{"Banco", "Nome", "Código"}, 1, 2,
                "select ID_BANCO, NOME, COD_BANCO from CONTABIL_BANCO where ID_BANCO in " + marcadores(bancos) + " order by ID_BANCO",
                lista(bancos), "update CONTABIL_BANCO set COD_BANCO = ? where ID_BANCO = ?");
    }

    /**
     * Correção apontada pela exportação de contas correntes: mostra as contas bancárias (ids de
     * CONTABIL_CONTA dos órgãos dados) com agência, conta ou dígito inválidos para correção.
     */
    public static void alterarContas(Acesso acesso, Conjunto contas, Conjunto orgaos) {
        // The contas values come first and the órgãos after, in the order of the two IN lists in
        // the query.
        List<Object> valores = lista(contas);
        valores.addAll(lista(orgaos));
        // The keys are the first two columns (conta and órgão) and editing starts at column 3, so
        // the name is read-only. The four edited values fill the SET, and the keys fill the WHERE,
        // in column order.
        editar(acesso, "Contas bancárias com dados inválidos", new String[]{"Conta", "Órgão", "Nome", "Agência", "Dígito ag.", "Número", "Dígito"}, 2, 3,
                "select ID_CONTA, ID_ORGAO, NOME, AGENCIA, DIGITO_AGENCIA, NUMERO, DIGITO_CONTA from CONTABIL_CONTA where ID_CONTA in "
                + marcadores(contas) + " and ID_ORGAO in " + marcadores(orgaos) + " order by ID_ORGAO, ID_CONTA", valores,
                "update CONTABIL_CONTA set AGENCIA = ?, DIGITO_AGENCIA = ?, NUMERO = ?, DIGITO_CONTA = ? where ID_CONTA = ? and ID_ORGAO = ?");
    }

    /**
     * One placeholder per element, so three elements give "(?, ?, ?)".
     */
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
            // A stored element such as 'ABC', with its quotes, becomes ABC.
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
        // Columns before editaveis are read-only in the grid.
        final DefaultTableModel modelo = new DefaultTableModel(colunas, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return column >= editaveis;
            }
        };
        try {
            // Rows are read in a separate transaction that is closed right after, and every column
            // is read as a string.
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
        // The dialog is modal and has no owner, so setVisible blocks the caller until it is
        // closed.
        final JDialog dlg = new JDialog((java.awt.Frame) null, titulo, true);
        final JTable tabela = new JTable(modelo);
        JButton salvar = new JButton("Salvar");
        salvar.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // A cell still being edited is first committed to the model, or its last typed
                // value would be lost.
                if (tabela.isEditing()) {
                    tabela.getCellEditor().stopCellEditing();
                }
                try {
                    componente.EddyConnection c = acesso.novaTransacao();
                    try {
                        PreparedStatement ps = c.prepareStatement(update);
                        // Every row is written back, whether edited or not. The parameters are the
                        // editable columns in order and then the key columns, matching the
                        // update's SET and then its WHERE.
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
                        // All rows are committed together; on failure the dialog stays open with
                        // an error.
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

    /**
     * Static holder for the órgão; id is bound as a string in the queries.
     */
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
            // Month in the last two digits; for example, ano A with mes 7 gives A*100+7.
            return ano * 100 + mes;
        }

        public static int obterCompetencia() {
            return getValue();
        }

        /** Mês de competência de um lançamento feito na data dada. */
        public static int obterCompetencia(Date data) {
            // Ignores the working month and the year; this is just the month number of the given
            // date.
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
            // A part that is not numeric makes Integer.parseInt throw NumberFormatException.
            return Integer.parseInt(versao.replace(".", ""));
        }
    }
}
