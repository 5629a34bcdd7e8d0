/*
 * Produces a ledger report through JasperReports. It lists every journal entry that debits or
 * credits each level-6 chart-of-accounts entry picked by a caller filter, with a running balance
 * per account. The constructor stores the filters and opens a progress dialog. exibirRelatorio
 * reads the organ's header data, fills a compiled template from the inner DataSource, and then
 * shows or prints the result. DataSource walks an outer account query and, for each account, a
 * detail query of entries. next() turns each entry into a Tabela bean, and getFieldValue reads it
 * by reflection. The flag setters and setNomeConta must run before exibirRelatorio, because next()
 * reads their state while the report fills.
 */
package relatorio;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyConnection;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.view.JasperViewer;

public class RptRazao {

    private Acesso acesso;
    private DlgProgresso progress;
    private String cmd = "";
    /**
     * where3 starts as a single space and only grows: on the first account, the process filter
     * appends a ficha restriction to it. innerJoinWhere3 holds the matching join text, which only
     * the analytic detail queries use.
     */
    private String ano, where1, where2, where3 = " ", innerJoinWhere3 = "", idProcesso, titulo, orgao;
    private Boolean ver_tela = true, analitico = true;
    private boolean contratoDigitado = false;
    private boolean convenioDigitado = false;
    private boolean naoAgrupada = false;
    private boolean historicoVariacao = false;
    private boolean filtroProcesso = false;
    private String tituloNaoAgrupada;
    private String numDecreto;
    /**
     * These two vectors form a cache for setNumDecreto. numCreditosRepetidos records each credit
     * number already queried, and cvCreditosRepetidos holds the decree text found for it, so each
     * credit number is queried at most once per run.
     */
    private Vector<CampoValor> cvCreditosRepetidos;
    private Vector<String> numCreditosRepetidos;

    /**
     * where1 is appended right after "N6.NIVEL = 6" in the account query, and having is appended
     * to the WHERE of every detail query. Both must therefore be empty or start with a connector
     * such as AND. The progress dialog is shown here, before any query runs, and it is disposed
     * only at the end of exibirRelatorio.
     */
    public RptRazao(Acesso aThis, Boolean visualizar, String aWhere, String having, String aIdProcesso, String aTitulo, boolean aAnalitico, Dialog relRazao, boolean aNaoAgrupar, boolean aFiltrarProcesso) {
        acesso = aThis;
        ver_tela = visualizar;
        where1 = aWhere;
        where2 = having;
        idProcesso = aIdProcesso;
        titulo = aTitulo;
        analitico = aAnalitico;
        filtroProcesso = aFiltrarProcesso;
        progress = new DlgProgresso(relRazao, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
        naoAgrupada = aNaoAgrupar;
        cvCreditosRepetidos = new Vector<CampoValor>();
        numCreditosRepetidos = new Vector<String>();
    }

    /**
     * Runs the whole report in one call. It reads the organ header, builds the parameter map,
     * fills the template, and then either opens the viewer or prints. Any failure while filling or
     * printing is reported through Util.erro, and the progress dialog is disposed afterwards in
     * every path.
     */
    public void exibirRelatorio() {
        InputStream gif_data = null;
        String cidade = null, estado = null, setor = null, nome_orgao = null;
        // Creating the data source already opens a transaction and runs the account query. A
        // failure there is thrown as a RuntimeException before the try block below, so the
        // progress dialog stays open in that case.
        JRDataSource ds = new DataSource();
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO "
                + "FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {
            // If the organ row is missing or the read fails, the error is only printed. The name,
            // city, state and crest stay null, and the report is still filled with those null
            // header values.
            qry.next();
            nome_orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());
        // Enviando parâmetros para o relatório JasperReport
        Map parametros = new HashMap();
        parametros.put("titulo", titulo);
        parametros.put("municipio", cidade);
        // The logo parameter is set only when crest bytes were read, so the template must cope
        // with a missing "logo" entry.
        if (brasao_bytes != null) {
            parametros.put("logo", brasao.getImage());
        }
        parametros.put("orgao", nome_orgao);
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        parametros.put("setor", setor);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        if (brasao_bytes != null) {
            parametros.put("img", gif_data);
        }
        JasperPrint impressao = null;
        // Mandando o relatório JasperReport ao visualizador de relatórios
        try {
            // naoAgrupada picks between the two compiled templates. The same data source feeds
            // both; in the non-grouped mode, next() also replaces nivel1 with tituloNaoAgrupada.
            if (!naoAgrupada) {
                InputStream input = this.getClass().getResourceAsStream("/rpt/razao.jasper");
                impressao = JasperFillManager.fillReport(input, parametros, ds);
            } else {
                InputStream input = this.getClass().getResourceAsStream("/rpt/razao_nao_agrupada.jasper");
                impressao = JasperFillManager.fillReport(input, parametros, ds);
            }

            if (ver_tela) {
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            Util.erro("Falha ao gerar relatório.", e);
        }
        progress.dispose();
    }

    public boolean isContratoDigitado() {
        return contratoDigitado;
    }

    public void setContratoDigitado(boolean contratoDigitado) {
        this.contratoDigitado = contratoDigitado;
    }

    public boolean isConvenioDigitado() {
        return convenioDigitado;
    }

    public void setConvenioDigitado(boolean convenioDigitado) {
        this.convenioDigitado = convenioDigitado;
    }

    public boolean isHistoricoVariacao() {
        return historicoVariacao;
    }

    public void setHistoricoVariacao(boolean historicoVariacao) {
        this.historicoVariacao = historicoVariacao;
    }

    /**
     * Maps the one-letter SISTEMA code of an account to its label. Any other value, including
     * lowercase letters, gives an empty string, so the row then shows only "SISTEMA: ".
     */
    private String getSistema(String Nome) {
        if (Nome.equals("C")) {
            return "COMPENSACAO";
        } else if (Nome.equals("F")) {
            return "FINANCEIRO";
        } else if (Nome.equals("O")) {
            return "ORCAMENTARIO";
        } else if (Nome.equals("P")) {
            return "PATRIMONIAL";
        }

        return "";
    }

    /**
     * Returns the process id of the variation whose id_variacao equals the given entry id within
     * the current organ. It returns an empty string when no row matches.
     */
    private String getProcessoVariacao(long id_lacto) {
        String sql = "select v.id_processo from contabil_variacao v\n"
                + "where v.id_variacao = " + id_lacto + "\n"
                + " and  v.id_orgao = " + Util.quotarStr(Global.Orgao.id);
        Vector matriz = acesso.getVector(sql);
        if (matriz.size() > 0) {
            Object[] itm = (Object[]) matriz.get(0);
            return Util.extrairStr(itm[0]);
        } else {
            return "";
        }
    }

    // Escolhe o fornecedor conforme os prefixos das contas de débito e crédito
    private String escolheFornecedor(String id_debito, String id_credito, String CPF_CNPJ1, String CPF_CNPJ2, String especie) {
        String cpf_cnpj = null;
        if (especie.equals("D")) {
            if (id_credito.startsWith("213") && id_debito.startsWith("2188")) {
                cpf_cnpj = CPF_CNPJ1;
            } else if (id_debito.startsWith("213") && id_credito.startsWith("2188")) {
                cpf_cnpj = CPF_CNPJ2;
            } else if (id_credito.startsWith("211") && id_debito.startsWith("2188")) {
                cpf_cnpj = CPF_CNPJ1;
            } else if (id_debito.startsWith("211") && id_credito.startsWith("2188")) {
                cpf_cnpj = CPF_CNPJ2;
            } else if (id_credito.startsWith("1138") && id_debito.startsWith("2188")) {
                cpf_cnpj = CPF_CNPJ1;
            } else if (id_debito.startsWith("1138") && id_credito.startsWith("2188")) {
                cpf_cnpj = CPF_CNPJ2;
            } else if (id_debito.startsWith("2188") && id_credito.startsWith("2188")) {
                cpf_cnpj = CPF_CNPJ2;
            } else if (id_credito.startsWith("2189") && id_debito.startsWith("2188")) {
                cpf_cnpj = CPF_CNPJ2;
            } else if (id_debito.startsWith("2189") && id_credito.startsWith("2188")) {
                cpf_cnpj = CPF_CNPJ1;
            } else {
                cpf_cnpj = CPF_CNPJ1;
            }
            // A null second id chosen above is replaced by the first one, but only under especie
            // "D"; under "C" a null choice is returned as it is.
            if (cpf_cnpj == null) {
                cpf_cnpj = CPF_CNPJ1;
            }
        }
        if (especie.equals("C")) {
            if (id_credito.startsWith("213") && id_debito.startsWith("2188")) {
                cpf_cnpj = CPF_CNPJ2;
            } else if (id_debito.startsWith("213") && id_credito.startsWith("2188")) {
                cpf_cnpj = CPF_CNPJ1;
            } else if (id_credito.startsWith("211") && id_debito.startsWith("2188")) {
                cpf_cnpj = CPF_CNPJ2;
            } else if (id_debito.startsWith("211") && id_credito.startsWith("2188")) {
                cpf_cnpj = CPF_CNPJ1;
            } else if (id_credito.startsWith("1138") && id_debito.startsWith("2188")) {
                cpf_cnpj = CPF_CNPJ2;
            } else if (id_debito.startsWith("1138") && id_credito.startsWith("2188")) {
                cpf_cnpj = CPF_CNPJ1;
            } else if (id_debito.startsWith("2188") && id_credito.startsWith("2188")) {
                cpf_cnpj = CPF_CNPJ2;
            } else {
                cpf_cnpj = CPF_CNPJ1;
            }
        }
        System.out.println("FORNECEDOR : " + cpf_cnpj);
        return cpf_cnpj;
    }

    /**
     * Same lookup as getProcessoVariacao, but returns the variation's own historico text. next()
     * uses it to replace the whole row history when historicoVariacao is on.
     */
    private String getHistoricoVariacao(long id_lacto) {
        String sql = "select v.historico from contabil_variacao v\n"
                + "where v.id_variacao = " + id_lacto + "\n"
                + " and v.id_orgao = " + Util.quotarStr(Global.Orgao.id);
        Vector matriz = acesso.getVector(sql);
        if (matriz.size() > 0) {
            Object[] itm = (Object[]) matriz.get(0);
            return Util.extrairStr(itm[0]);
        } else {
            return "";
        }
    }

    /**
     * Reads the revenue id of one journal row by ID_DIARIO. Unlike the variation lookups, it does
     * not filter by organ. An empty string means the row was not found.
     */
    private String getReceita(long id_diario) {
        String sql = "select D.ID_RECEITA \n"
                + "from CONTABIL_DIARIO D\n"
                + "where D.ID_DIARIO = " + id_diario;
        Vector matriz = acesso.getVector(sql);
        if (matriz.size() > 0) {
            Object[] itm = (Object[]) matriz.get(0);
            return Util.extrairStr(itm[0]);
        } else {
            return "";
        }
    }

    /**
     * Reads the ficha id of one journal row. next() calls it for every analytic row, and the
     * result is always prefixed with "FH: ", even when empty.
     */
    private String getFicha(long id_diario) {
        String sql = "select D.ID_FICHA \n"
                + "from CONTABIL_DIARIO D\n"
                + "where D.ID_DIARIO = " + id_diario;
        Vector matriz = acesso.getVector(sql);
        if (matriz.size() > 0) {
            Object[] itm = (Object[]) matriz.get(0);
            return Util.extrairStr(itm[0]);
        } else {
            return "";
        }
    }

    /**
     * Joins the journal row to its commitment through ID_REGEMPENHO. It returns the commitment
     * number and its exercise separated by one space, for example "123" and exercise 7 give "123
     * 7". ID_CONTRATO is selected but not used.
     */
    private String getNumeroEmpenho(long id_diario) {
        String sql = "select E.ID_EMPENHO, E.ID_EXERCICIO, E.ID_CONTRATO \n"
                + "from CONTABIL_DIARIO D\n"
                + "inner join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = D.ID_REGEMPENHO\n"
                + "where D.ID_DIARIO = " + id_diario;
        Vector matriz = acesso.getVector(sql);
        if (matriz.size() > 0) {
            Object[] itm = (Object[]) matriz.get(0);
            return Util.extrairStr(itm[0]) + " " + Util.extrairStr(itm[1]);
        } else {
            return "";
        }
    }

    private String getNumeroProcesso(long id_reserva) {
        // A scalar select with no table needs a FROM clause on engines other than SQL Server.
        // rdb$database is Firebird's one-row system table, so the query yields exactly one row.
        String fromDb = "from rdb$database";
        if (acesso.getSgbd().equals("sqlserver")) {
            fromDb = "";
        }

        // COALESCE takes the process from CONTABIL_RESERVA first and falls back to
        // CONTABIL_RESERVA2 only when the first subquery gives null. When neither table has the
        // id, the single row holds null, which Util.extrairStr turns into the returned value.
        String sql = "select coalesce((select e.id_PROCESSO\n"
                + "from CONTABIL_RESERVA e\n"
                + "where e.ID_RESERVA = " + id_reserva + "),\n"
                + "        (select e.PROCESSO\n"
                + "         from CONTABIL_RESERVA2 e\n"
                + "         where e.ID_RESERVA = " + id_reserva + "))\n"
                + fromDb;
        Vector matriz = acesso.getVector(sql);
        if (matriz.size() > 0) {
            Object[] itm = (Object[]) matriz.get(0);
            return Util.extrairStr(itm[0]);
        } else {
            return "";
        }
    }

    /**
     * Fallback source of the process number. It takes ID_PROCESSO of the commitment linked to the
     * journal row, and next() consults it only when the reservation lookup gave nothing.
     */
    private String getNumeroProcessoEmpenho(long id_diario) {
        String sql = "select E.ID_PROCESSO\n"
                + "from CONTABIL_DIARIO D\n"
                + "inner join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = D.ID_REGEMPENHO\n"
                + "where D.ID_DIARIO = " + id_diario;

        Vector matriz = acesso.getVector(sql);
        if (matriz.size() > 0) {
            Object[] itm = (Object[]) matriz.get(0);
            return Util.extrairStr(itm[0]);
        } else {
            return "";
        }
    }

    /**
     * The contract id is quoted, while getCNPJFornecedor inserts its id unquoted. Callers pass the
     * raw ID_CONTRATO text from the journal row.
     */
    private String getCNPJContrato(String id) {
        String sql = "select f.CPF_CNPJ \n"
                + "from CONTABIL_CONTRATO c\n"
                + "inner join FORNECEDOR f on f.ID_FORNECEDOR = c.ID_FORNECEDOR and f.ID_ORGAO = c.ID_ORGAO\n"
                + "where c.ID_CONTRATO = " + Util.quotarStr(id) + "\n"
                + "and c.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        Vector matriz = acesso.getVector(sql);
        if (matriz.size() > 0) {
            Object[] itm = (Object[]) matriz.get(0);
            return Util.extrairStr(itm[0]);
        } else {
            return "";
        }
    }

    /**
     * The id is placed in the SQL without quotes, so it must be numeric text. The "> 0" condition
     * makes an id of 0 find no row and return an empty string.
     */
    private String getCNPJFornecedor(String id) {
        String sql = "select f.CPF_CNPJ \n"
                + "from FORNECEDOR f\n"
                + "where f.ID_FORNECEDOR > 0 and f.ID_FORNECEDOR = " + id + "\n"
                + "and f.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        Vector matriz = acesso.getVector(sql);
        if (matriz.size() > 0) {
            Object[] itm = (Object[]) matriz.get(0);
            return Util.extrairStr(itm[0]);
        } else {
            return "";
        }
    }

    /**
     * Finds any variation of the current organ whose ID_FORNECEDOR equals the given id and returns
     * that supplier's CPF_CNPJ from the first row. An empty string means that supplier has no
     * variation in this organ.
     */
    private String getCNPJConvenio(String id) {
        String sql = "select f.CPF_CNPJ \n"
                + "from CONTABIL_VARIACAO v\n"
                + "inner join FORNECEDOR f on f.ID_FORNECEDOR = v.ID_FORNECEDOR and f.ID_ORGAO = v.ID_ORGAO\n"
                + "where v.ID_FORNECEDOR = " + Util.quotarStr(id) + "\n"
                + "and v.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        Vector matriz = acesso.getVector(sql);
        if (matriz.size() > 0) {
            Object[] itm = (Object[]) matriz.get(0);
            return Util.extrairStr(itm[0]);
        } else {
            return "";
        }
    }

    /**
     * Sets the title used in non-grouped mode. It looks for a level nivel-1 account whose first
     * nivel characters equal conta. For example, nivel 4 and conta "1111" match level-3 accounts
     * whose id starts with "1111". The title becomes "id - name" of the first row returned, or an
     * empty string when none matches.
     */
    public void setNomeConta(int nivel, String conta) {
        String sql = "SELECT ID_PLANO, NOME\n"
                + "FROM CONTABIL_PLANO_CONTA \n"
                + "WHERE SUBSTRING(ID_PLANO FROM 1 FOR " + nivel + ") = " + Util.quotarStr(conta)
                + "\nAND NIVEL = " + (nivel - 1);
        Vector matriz = acesso.getVector(sql);
        if (matriz.size() > 0) {
            Object[] itm = (Object[]) matriz.get(0);
            this.tituloNaoAgrupada = Util.extrairStr(itm[0]) + " - " + Util.extrairStr(itm[1]);
        } else {
            this.tituloNaoAgrupada = "";
        }
    }

    public String getNumDecreto() {
        return numDecreto;
    }

    /**
     * Sets numDecreto, the field next() reads through getNumDecreto. It is memoised per credit
     * number: a repeated number is answered from the cache without a query. A new number is looked
     * up and then cached, even when no decree is found.
     */
    public void setNumDecreto(String numCredito) {
        String nDecreto = "";
        if (numCreditosRepetidos.contains(numCredito)) {
            // The scan does not stop at the first hit, so if a number were cached more than once,
            // the last matching pair would win.
            for (int i = 0; i < cvCreditosRepetidos.size(); i++) {
                if (cvCreditosRepetidos.elementAt(i).getCampo().equals(numCredito)) {
                    nDecreto = cvCreditosRepetidos.elementAt(i).getValor();
                }
            }
        } else {
            // Uses its own transaction, separate from the DataSource connection, and closes it in
            // finally. A failed close is ignored.
            EddyConnection c = acesso.novaTransacao();
            try {
                String sql = "select c.id_decreto from contabil_diario d\n"
                        + " inner join contabil_credito c on c.id_credito = d.id_credito\n"
                        + " where d.id_credito = " + numCredito + " \n"
                        + "and d.id_exercicio = " + Global.exercicio + "\n"
                        + "and d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

                ResultSet rs = c.createEddyStatement().executeQuery(sql);
                if (rs.next()) {
                    nDecreto = nDecreto + rs.getString("id_decreto");
                    // Puts a slash after the first five characters. For example, "ABCDE12" becomes
                    // "ABCDE/12". An id shorter than five characters makes substring throw; the
                    // catch below only logs it, and because the cache entries are added after this
                    // line, that credit number will be queried again on its next row.
                    nDecreto = nDecreto.replace(nDecreto.substring(0, 5), nDecreto.substring(0, 5) + "/");
                }
                numCreditosRepetidos.add(numCredito);
                cvCreditosRepetidos.add(new CampoValor(nDecreto, numCredito));
            } catch (Exception ex) {
                System.out.println("Erro -> " + ex + " no Id_credito: " + numCredito);
            } finally {
                try {
                    c.close();
                } catch (Exception ex) {
                }
            }

        }

        // Reached on every path, so an error or a missing row leaves numDecreto as an empty
        // string, never as the previous row's value.
        numDecreto = nDecreto;
    }

    /**
     * Translates an internal account key (id_regplano) into the account code id_plano, using a
     * separate transaction. It returns an empty string when the key is not found or the query
     * fails. next() calls it to get the current account's code for escolheFornecedor.
     */
    private String getPlano(String idRegplano) {
        String planoConta = "";
        EddyConnection c = acesso.novaTransacao();
        String sql = "select pc.id_plano from contabil_plano_conta pc\n"
                + " where pc.id_regplano = " + idRegplano;

        try {
            ResultSet rs = c.createEddyStatement().executeQuery(sql);
            if (rs.next()) {
                planoConta = rs.getString(1);
            }
        } catch (Exception e) {
            System.out.println("Erro -> " + e);
        } finally {
            try {
                c.close();
            } catch (Exception e) {
            }
        }

        return planoConta;
    }

    /**
     * Bean for one printed ledger row. The report reaches each field through the getter whose name
     * matches the Jasper field name; see DataSource.getFieldValue.
     */
    public class Tabela {

        private Date data;
        private String conta, nivel1, nivel2, nivel3, nivel4, nivel5;
        private String historico, sistema;
        private double vldebito, vlcredito, saldo;
        private String especie;
        private String contrato;
        //Convenio
        private String convenio;
        private String superavit;

        public String getContrato() {
            return contrato;
        }

        public void setContrato(String contrato) {
            this.contrato = contrato;
        }

        public Date getData() {
            return data;
        }

        public void setData(Date data) {
            this.data = data;
        }

        public String getConta() {
            return conta;
        }

        public void setConta(String conta) {
            // The setters that trim throw if given null, so callers must pass non-null text.
            this.conta = conta.trim();
        }

        public String getNivel1() {
            // Trims again on read, unlike the other level getters, which return the stored value
            // unchanged.
            return nivel1.trim();
        }

        public void setNivel1(String nivel1) {
            this.nivel1 = nivel1.trim();
        }

        public String getNivel2() {
            return nivel2;
        }

        public void setNivel2(String nivel2) {
            this.nivel2 = nivel2.trim();
        }

        public String getNivel3() {
            return nivel3;
        }

        public void setNivel3(String nivel3) {
            this.nivel3 = nivel3.trim();
        }

        public String getNivel4() {
            return nivel4;
        }

        public void setNivel4(String nivel4) {
            this.nivel4 = nivel4.trim();
        }

        public String getNivel5() {
            return nivel5;
        }

        public void setNivel5(String nivel5) {
            this.nivel5 = nivel5.trim();
        }

        public String getHistorico() {
            return historico;
        }

        public void setHistorico(String historico) {
            // An empty history is shown as the closing-of-exercise text. The check runs before
            // trimming, so a history made only of spaces is stored as an empty string instead.
            if (historico.length() == 0) {
                this.historico = "ENCERRAMENTO DO EXERCÍCIO";
            } else {
                this.historico = historico.trim();
            }
        }

        public double getVldebito() {
            return vldebito;
        }

        public void setVldebito(double vldebito) {
            this.vldebito = vldebito;
        }

        public double getVlcredito() {
            return vlcredito;
        }

        public void setVlcredito(double vlcredito) {
            this.vlcredito = vlcredito;
        }

        public double getSaldo() {
            // Always non-negative. Its side is carried by especie, as set in DataSource.next.
            return saldo;
        }

        public void setSaldo(double saldo) {
            this.saldo = saldo;
        }

        public String getSistema() {
            return sistema;
        }

        public void setSistema(String sistema) {
            this.sistema = sistema.trim();
        }

        public String getEspecie() {
            return especie;
        }

        public void setEspecie(String especie) {
            this.especie = especie.trim();
        }

        public String getConvenio() {
            return convenio;
        }

        public void setConvenio(String convenio) {
            this.convenio = convenio;
        }

        public String getSuperavit() {
            return superavit;
        }

        public void setSuperavit(String superavit) {
            this.superavit = superavit;
        }
    }

    // Classe que implementa um data source de dados dinâmicos a serem usados pelo relatório JasperReport
    private class DataSource implements JRDataSource {

        private ResultSet rs, rsDetalhe;
        private Tabela cursor;
        private EddyConnection c;
        /**
         * Running balance of the current account. nextParent resets it to zero, and each detail
         * row then adds a credit or subtracts a debit.
         */
        private double total;

        public DataSource() {
            try {
                c = acesso.novaTransacao();
                // Columns 1 to 10 are the id and name pairs of levels 1 to 4 and of the level-6
                // account itself. Column 11 is the level-6 ID_REGPLANO, which the detail queries
                // match against, and column 12 is its SISTEMA code. Level 5 only links the
                // hierarchy and is not selected. Order is by account code, so the balances restart
                // in code order.
                String sql = "SELECT N1.ID_PLANO, N1.NOME, \n"
                        + "N2.ID_PLANO, N2.NOME, \n"
                        + "N3.ID_PLANO, N3.NOME, \n"
                        + "N4.ID_PLANO, N4.NOME, \n"
                        + "N6.ID_PLANO, N6.NOME, N6.ID_REGPLANO, N6.SISTEMA \n"
                        + "FROM CONTABIL_PLANO_CONTA N6 \n"
                        + "INNER JOIN CONTABIL_PLANO_CONTA N5 ON N5.ID_REGPLANO = N6.ID_PARENTE \n"
                        + "INNER JOIN CONTABIL_PLANO_CONTA N4 ON N4.ID_REGPLANO = N5.ID_PARENTE \n"
                        + "INNER JOIN CONTABIL_PLANO_CONTA N3 ON N3.ID_REGPLANO = N4.ID_PARENTE \n"
                        + "INNER JOIN CONTABIL_PLANO_CONTA N2 ON N2.ID_REGPLANO = N3.ID_PARENTE \n"
                        + "INNER JOIN CONTABIL_PLANO_CONTA N1 ON N1.ID_REGPLANO = N2.ID_PARENTE \n"
                        + "WHERE N6.NIVEL = 6 " + where1 + "\n"
                        + "ORDER BY N6.ID_PLANO";

                rs = c.createEddyStatement().executeQuery(sql);
                System.out.println(sql);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }

        /**
         * Moves to the next account and opens its detail query. It returns true when a detail
         * cursor is ready, and false when the accounts are exhausted or the user stops on a
         * missing process ficha. A false return ends the report in next().
         */
        private boolean nextParent() {
            cursor = null;
            try {
                if (rs.next()) {
                    total = 0;

                    //FILTRO POR PROCESSO (montado uma vez, na primeira conta)
                    if (filtroProcesso) {
                        // The flag is cleared on first use, so the ficha list is built once. Every
                        // later account reuses the where3 and innerJoinWhere3 built here.
                        filtroProcesso = false;
                        //pegando todas as fichas do processo 
                        String id_ficha = "";
                        String sql_id_ficha = "select distinct ri.ID_FICHA\n"
                                + "from contabil_reserva2 r\n"
                                + "inner join contabil_reserva2_item ri on ri.ID_RESERVA = r.ID_RESERVA\n"
                                + "where r.id_orgao = " + Util.quotarStr(Global.Orgao.id) + " and r.id_exercicio = " + Global.exercicio + " and r.processo = " + Util.quotarStr(idProcesso);

                        System.out.println(sql_id_ficha);

                        EddyDataSource.Query qry = acesso.newQuery(sql_id_ficha);
                        int i = 0;
                        // Builds a comma list of the fichas in the process's reservations for this
                        // exercise. For example, fichas 10 and 12 give " 10 ,  12", and where3
                        // gains "AND n6.id_ficha in (  10 ,  12)".
                        while (qry.next()) {
                            if (i != 0) {
                                id_ficha += " , ";
                            }
                            i++;
                            id_ficha += " " + qry.getString("ID_FICHA");
                        }
                        if (!id_ficha.equals("")) {
                            where3 += "\nAND n6.id_ficha in ( " + id_ficha + ")";
                            innerJoinWhere3 = "\nleft join contabil_empenho e on N6.id_regempenho = e.id_regempenho";
                        } else {
                            where3 += "";
                            innerJoinWhere3 = "";

                            // With no fichas, the report either stops here, when the user
                            // declines, or goes on with no ficha restriction at all.
                            if (!Util.confirmado("Não existe ficha relacionada ao processo!\n Deseja continuar?")) {
                                return false;
                            }
                        }
                    }

                    String fromDb = "from rdb$database";
                    if (acesso.getSgbd().equals("sqlserver")) {
                        fromDb = "";
                    }

                    String sql, sql_count;
                    // Analytic mode keeps one row per journal entry. The first half gets the
                    // entries where this account is debited, marked 'D'. The second half gets
                    // those where it is credited, marked 'C'. Each half carries the other
                    // account's code as ID_PLANO. UNION ALL keeps both halves whole. Rows are
                    // sorted by date, and within a date, TIPO 'E13' rows come last.
                    if (analitico) {
                        //CASO NÃO ESTEJA AGRUPADA IRÁ REALIZAR A UNION PARA PEGAR TODOS OS LANÇAMENTOS DE CREDITO E DÉBITO.
                        sql = "SELECT DATA, TIPO, ID_PLANO, TOTAL, ESPECIE, ID_DIARIO, HISTORICO, \n"
                                + "ID_REGEMPENHO, ID_RECEITA, ID_CONTRATO, ID_CONVENIO, ID_FORNECEDOR, ID_LANCTO, ID_FORNECEDOR2, SUPERAVIT, id_credito \n"
                                + "FROM (SELECT N6.DATA, N6.TIPO, N5.ID_PLANO, \n"
                                + "N6.VALOR AS TOTAL,  'D' AS ESPECIE, N6.ID_DIARIO, N6.HISTORICO, N6.ID_REGEMPENHO, N6.ID_RECEITA, N6.ID_CONTRATO, N6.ID_CONVENIO, N6.ID_FORNECEDOR, N6.ID_LANCTO, \n"
                                + "n6.ID_FORNECEDOR2, N5.SUPERAVIT, n6.id_credito \n"
                                + "FROM CONTABIL_DIARIO N6 \n"
                                + "INNER JOIN CONTABIL_PLANO_CONTA N5 ON N5.ID_REGPLANO = N6.ID_CREDORA " + innerJoinWhere3 + "\n"
                                + "WHERE N6.ID_DEVEDORA = " + rs.getString(11) + " " + where2 + where3 + " AND N6.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                                + "UNION all\n"
                                + "SELECT N6.DATA, N6.TIPO, N5.ID_PLANO, \n"
                                + "N6.VALOR AS TOTAL, 'C' AS ESPECIE, N6.ID_DIARIO, N6.HISTORICO, N6.ID_REGEMPENHO, N6.ID_RECEITA, N6.ID_CONTRATO, N6.ID_CONVENIO, N6.ID_FORNECEDOR, N6.ID_LANCTO, \n"
                                + "n6.ID_FORNECEDOR2, N5.SUPERAVIT, n6.id_credito \n"
                                + "FROM CONTABIL_DIARIO N6 \n"
                                + "INNER JOIN CONTABIL_PLANO_CONTA N5 ON N5.ID_REGPLANO = N6.ID_DEVEDORA " + innerJoinWhere3 + "\n"
                                + "WHERE N6.ID_CREDORA = " + rs.getString(11) + " " + where2 + where3 + " AND N6.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                                + " ) ORDER BY 1, (case WHEN TIPO = 'E13' THEN 1 ELSE 0 END)";

                        // Counts the raw matching entries on both sides. The count only sets the
                        // progress bar's maximum.
                        sql_count = "select ((SELECT count(1) \n"
                                + "FROM CONTABIL_DIARIO N6 \n"
                                + "INNER JOIN CONTABIL_PLANO_CONTA N5 ON N5.ID_REGPLANO = N6.ID_CREDORA " + innerJoinWhere3 + "\n"
                                + "WHERE N6.ID_DEVEDORA = " + rs.getString(11) + " " + where2 + where3 + " AND N6.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                                + ") + (" + "\n"
                                + "SELECT count(1) "
                                + "\nFROM CONTABIL_DIARIO N6 "
                                + "\nINNER JOIN CONTABIL_PLANO_CONTA N5 ON N5.ID_REGPLANO = N6.ID_DEVEDORA" + innerJoinWhere3 + "\n"
                                + "WHERE N6.ID_CREDORA = " + rs.getString(11) + " " + where2 + where3 + " AND N6.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                                + "))" + fromDb;

                    } else {
                        //CASO ESTEJA AGRUPADA, PEGA SOMENTE A DATA, TIPO, ID_PLANO, SUM(TOTAL) COMO TOTAL, ESPECIE, HISTORICO, SUPERAVIT

                        sql = "SELECT N6.DATA, N6.TIPO, N5.ID_PLANO, \n"
                                + "SUM(N6.VALOR) AS TOTAL,  'D' AS ESPECIE, N6.HISTORICO, N5.SUPERAVIT \n"
                                + "FROM CONTABIL_DIARIO N6 \n"
                                + "INNER JOIN CONTABIL_PLANO_CONTA N5 ON N5.ID_REGPLANO = N6.ID_CREDORA \n"
                                + "WHERE N6.ID_DEVEDORA = " + rs.getString(11) + " " + where2 + where3 + " AND N6.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                                + "GROUP BY N6.DATA, N6.TIPO, N5.ID_PLANO, N6.HISTORICO, N5.SUPERAVIT"
                                + "\nUNION "
                                + "\nSELECT N6.DATA, N6.TIPO, N5.ID_PLANO, \n"
                                + "SUM(N6.VALOR) AS TOTAL, 'C' AS ESPECIE, N6.HISTORICO,  N5.SUPERAVIT \n"
                                + "FROM CONTABIL_DIARIO N6 \n"
                                + "INNER JOIN CONTABIL_PLANO_CONTA N5 ON N5.ID_REGPLANO = N6.ID_DEVEDORA \n"
                                + "WHERE N6.ID_CREDORA = " + rs.getString(11) + " " + where2 + where3 + " AND N6.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                                + "GROUP BY N6.DATA, N6.TIPO, N5.ID_PLANO, N6.HISTORICO,  N5.SUPERAVIT \n"
                                + "ORDER BY 1";

                        // This count is of ungrouped entries. In aggregated mode it can exceed the
                        // number of rows printed, so the bar may not reach its end.
                        sql_count = "\nselect ((SELECT count(1) \n"
                                + "FROM CONTABIL_DIARIO N6 \n"
                                + "INNER JOIN CONTABIL_PLANO_CONTA N5 ON N5.ID_REGPLANO = N6.ID_CREDORA \n"
                                + "WHERE N6.ID_DEVEDORA = " + rs.getString(11) + " " + where2 + where3 + " AND N6.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                                + ") + ( "
                                + "\nSELECT count(1) "
                                + "\nFROM CONTABIL_DIARIO N6 "
                                + "\nINNER JOIN CONTABIL_PLANO_CONTA N5 ON N5.ID_REGPLANO = N6.ID_DEVEDORA "
                                + "\nWHERE N6.ID_CREDORA = " + rs.getString(11) + " " + where2 + where3 + " AND N6.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                                + "))" + fromDb;
                    }

                    rsDetalhe = c.createEddyStatement().executeQuery(sql);

                    System.out.println(sql);
                    System.out.println(sql_count);

                    progress.setMaxProgress(acesso.getPrimeiroValorInt(c, sql_count));
                    progress.setProgress(1);
                    return true;
                } else {
                    // No accounts remain, so the connection behind the account cursor is closed
                    // before returning false.
                    rs.getStatement().getConnection().close();
                }
                return false;
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
        }

        @Override
        public boolean next() throws JRException {
            try {
                cursor = null;
                do {
                    if (rsDetalhe == null) {
                        if (!nextParent()) {
                            c.close();
                            return false;
                        }
                    }
                    if (rsDetalhe.next()) {
                        progress.setProgress(progress.getProgress() + 1);
                        Tabela tab = new Tabela();
                        // Através do ResultSet rs, obter e configurar os dados desejados no bean Tabela.
                        tab.setSistema("SISTEMA: " + getSistema(rs.getString(12)));
                        tab.setNivel1(rs.getString(1) + "-" + rs.getString(2));
                        tab.setNivel2(rs.getString(3) + "-" + rs.getString(4));
                        tab.setNivel3(rs.getString(5) + "-" + rs.getString(6));
                        tab.setNivel4(rs.getString(7) + "-" + rs.getString(8));
                        tab.setNivel5(rs.getString(9) + "-" + rs.getString(10));

                        if (analitico == true) {
                            // Reset before each analytic row, so a row with a null id_credito
                            // shows no decree instead of the previous row's.
                            numDecreto = "";
                            if (rsDetalhe.getString("id_credito") != null) {
                                setNumDecreto(rsDetalhe.getString("id_credito"));
                            }
                        }
                        //CONTRATO
                        if (contratoDigitado == true && analitico) {
                            tab.setContrato("N° do contrato: " + Util.mascarar("####/####-########", rsDetalhe.getString("ID_CONTRATO")));
                        }
                        //CONVENIO
                        if (isConvenioDigitado() && analitico) {
                            // When only the convenio flag is set, the convenio number is written
                            // to the contract field. When both flags are set, it goes to its own
                            // field.
                            if (contratoDigitado == false) {
                                tab.setContrato("N° do convênio: " + Util.mascarar("####/####", rsDetalhe.getString("ID_CONVENIO")));
                            } else {
                                tab.setConvenio("N° do convênio: " + Util.mascarar("####/####", rsDetalhe.getString("ID_CONVENIO")));
                            }
                        }

                        tab.setData(Util.extrairDate(rsDetalhe.getObject(1), acesso.getSgbd()));

                        //Numero Empenho e Numero Receita
                        String empenho = "";
                        String receita = "";
                        if (analitico) {
                            String ficha = "";
                            // Column 8 is ID_REGEMPENHO and column 9 is ID_RECEITA. Their lookups
                            // use column 6, ID_DIARIO. A receita of "0" is treated as having no
                            // revenue.
                            if (Util.extrairStr(rsDetalhe.getObject(8)).length() > 0) {
                                empenho = getNumeroEmpenho(new Long(Util.extrairStr(rsDetalhe.getObject(6))));
                            }
                            if (Util.extrairStr(rsDetalhe.getObject(9)).length() > 0) {
                                receita = getReceita(new Long(Util.extrairStr(rsDetalhe.getObject(6))));

                                if (receita.equals("0")) {
                                    receita = "";
                                }
                            }

                            ficha = "FH: " + getFicha(new Long(Util.extrairStr(rsDetalhe.getObject(6))));

                            //CPF/CNPJ - painel
                            String id_contrato = "";
                            String id_convenio = "";
                            String cnpj = "";
                            String decreto = "";
                            if (!getNumDecreto().equals("")) {
                                decreto = "D: " + getNumDecreto();
                            }

                            // The CPF/CNPJ is chosen in steps, and each later step overrides the
                            // earlier ones. First comes the supplier: ID_FORNECEDOR2 when the
                            // counter account starts with "2188" and TIPO is RET or RER, otherwise
                            // ID_FORNECEDOR, which is column 12. Then the contract's supplier,
                            // when ID_CONTRATO is set. Then the convenio's supplier, when
                            // ID_CONVENIO is set. Last comes the escolheFornecedor result below.
                            if ((rsDetalhe.getString("ID_PLANO").startsWith("2188")) && (rsDetalhe.getString("TIPO").equals("RET") || rsDetalhe.getString("TIPO").equals("RER"))) {
                                if (rsDetalhe.getString("ID_FORNECEDOR2") != null && rsDetalhe.getString("ID_FORNECEDOR2").length() > 0) {
                                    cnpj = getCNPJFornecedor(rsDetalhe.getString("ID_FORNECEDOR2"));
                                }
                            } else if (rsDetalhe.getString(12) != null && rsDetalhe.getString(12).length() > 0) {
                                cnpj = getCNPJFornecedor(rsDetalhe.getString(12));
                            }

                            if (rsDetalhe.getString(10) != null && rsDetalhe.getString(10).length() > 0) {
                                id_contrato = rsDetalhe.getString(10);
                                cnpj = getCNPJContrato(id_contrato);
                            }

                            if (rsDetalhe.getString(11) != null && rsDetalhe.getString(11).length() > 0) {
                                id_convenio = rsDetalhe.getString(11);
                                // Column 14 is ID_FORNECEDOR2. It is used when it finds a convenio
                                // supplier; otherwise the lookup falls back to ID_FORNECEDOR.
                                if (rsDetalhe.getString(14) != null && !getCNPJConvenio(rsDetalhe.getString(14)).isEmpty()) {
                                    cnpj = getCNPJConvenio(rsDetalhe.getString(14));
                                } else {
                                    cnpj = getCNPJConvenio(rsDetalhe.getString(12));
                                }
                            }

                            //Processo
                            String processo = "";
                            // The process is looked up only when column 13, ID_LANCTO, is not
                            // null. The reservation process comes first, then the commitment's
                            // process. For TIPO VAR rows, the variation's process overrides both
                            // when it is not empty.
                            if (rsDetalhe.getObject(13) != null) {
                                if (!getNumeroProcesso(new Long(Util.extrairStr(rsDetalhe.getObject(13)))).equals("")) {
                                    processo = " PROC: " + getNumeroProcesso(new Long(Util.extrairStr(rsDetalhe.getObject(13))));
                                }

                                if (processo.trim().isEmpty()) {
                                    if (!getNumeroProcessoEmpenho(new Long(Util.extrairStr(rsDetalhe.getObject(6)))).equals("")) {
                                        processo = " PROC: " + getNumeroProcessoEmpenho(new Long(Util.extrairStr(rsDetalhe.getObject(6))));
                                    }
                                }

                                if (rsDetalhe.getString("TIPO").equals("VAR") && !getProcessoVariacao(new Long(Util.extrairStr(rsDetalhe.getObject(13)))).equals("")) {
                                    processo = " PROC: " + getProcessoVariacao(new Long(Util.extrairStr(rsDetalhe.getObject(13))));
                                }
                            }

                            // Column 11 of the account row is its ID_REGPLANO. When it is nonzero,
                            // getPlano turns it into the account code. For a 'D' row, the counter
                            // account is passed as the debit side and this account as the credit
                            // side; for a 'C' row, the order is swapped. The chosen supplier id
                            // replaces any CPF/CNPJ found above.
                            if (rs.getInt(11) != 0) {
                                //escolhe cpf/cnpj
                                if (rsDetalhe.getString(5).equals("D")) {
                                    cnpj = getCNPJFornecedor(escolheFornecedor(rsDetalhe.getString("ID_PLANO"), getPlano(rs.getString(11)), rsDetalhe.getString("ID_FORNECEDOR"), rsDetalhe.getString("ID_FORNECEDOR2"), rsDetalhe.getString(5)));
                                } else {
                                    cnpj = getCNPJFornecedor(escolheFornecedor(getPlano(rs.getString(11)), rsDetalhe.getString("ID_PLANO"), rsDetalhe.getString("ID_FORNECEDOR"), rsDetalhe.getString("ID_FORNECEDOR2"), rsDetalhe.getString(5)));
                                }
                            }

                            // The analytic history joins the fields with single spaces, so missing
                            // parts leave runs of spaces. The ficha label is always present, and
                            // the process text already carries its own leading space.
                            tab.setHistorico(Util.extrairStr(rsDetalhe.getObject(7)) + " " + id_contrato + " " + id_convenio + " " + cnpj + " " + empenho + " " + receita + " " + decreto + " " + ficha + processo);
                        } else {
                            tab.setHistorico(Util.extrairStr(rsDetalhe.getObject(6)));
                        }

                        System.out.println(rsDetalhe.getString("SUPERAVIT"));
                        // With historicoVariacao on, an analytic VAR row gets the variation's own
                        // historico instead of the composed text. The lookup uses ID_LANCTO,
                        // column 13.
                        if (analitico && rsDetalhe.getString("TIPO").equals("VAR") && historicoVariacao) {
                            tab.setHistorico(getHistoricoVariacao(new Long(Util.extrairStr(rsDetalhe.getObject(13)))));
                        }
                        String superavit = "";
                        if (rsDetalhe.getString("SUPERAVIT") != null && !rsDetalhe.getString("SUPERAVIT").trim().equals("")) {
                            superavit = rsDetalhe.getString("SUPERAVIT");
                        }
                        tab.setSuperavit(superavit);
                        tab.setConta(Util.extrairStr(rsDetalhe.getObject(3)));
                        double vl_debito = 0, vl_credito = 0;
                        // Amounts are taken as absolute values. Debits lower the running total and
                        // credits raise it. For example, a credit of 100 gives a total of 100,
                        // shown as "C" with a balance of 100. A following debit of 150 gives -50,
                        // shown as "D" with a balance of 50.
                        if (rsDetalhe.getObject(5).toString().equals("D")) {
                            vl_debito = Util.extrairDouble(rsDetalhe.getObject(4)) > 0
                                    ? Util.extrairDouble(rsDetalhe.getObject(4))
                                    : Util.extrairDouble(rsDetalhe.getObject(4)) * -1;
                            tab.setVldebito(vl_debito);
                            tab.setVlcredito(0.0d);
                            total -= vl_debito;
                        } else {
                            vl_credito = Util.extrairDouble(rsDetalhe.getObject(4)) > 0
                                    ? Util.extrairDouble(rsDetalhe.getObject(4))
                                    : Util.extrairDouble(rsDetalhe.getObject(4)) * -1;
                            tab.setVlcredito(vl_credito);
                            tab.setVldebito(0.0d);
                            total += vl_credito;
                        }
                        // A zero total shows as "C" after a debit row and as "D" after a credit
                        // row, because the two tests treat zero differently.
                        if (rsDetalhe.getObject(5).toString().equals("D")) {
                            tab.setEspecie(total < 0.0 ? "D" : "C");
                        } else {
                            tab.setEspecie(total > 0.0 ? "C" : "D");
                        }
                        tab.setSaldo(total > 0.0d ? total : total * -1);
                        //Caso n esteja ticada a opção de agrupar por conta analítica
                        if (naoAgrupada) {
                            tab.setNivel1(tituloNaoAgrupada);
                        }
                        cursor = tab;
                        return true;
                    } else {
                        // Closes only the detail statement, leaving the shared connection open for
                        // the next account.
                        rsDetalhe.getStatement().close();
                        rsDetalhe = null;
                    }
                } while (cursor == null);
                return true;
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
        }

        @Override
        public Object getFieldValue(JRField jrf) throws JRException {
            try {
                String field = jrf.getName();
                String beansMethodName = "get" + field.substring(0, 1).toUpperCase() + field.substring(1);
                return Tabela.class.getMethod(beansMethodName, (Class[]) null).invoke(cursor);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
    }
}
