/*
 * Builds and outputs a journal report. getRelatorio runs one query over journal entries, filtered
 * by the caller's where text, and turns each row into a Tabela bean holding the system label,
 * date, debit and credit account codes, composed history text and value. exibirRelatorio then
 * loads the exercise's chart of accounts as Conta beans and reads the organ's name, city, state
 * and crest. It fills the compiled /rpt/diario.jasper template with all of these and either shows
 * or prints the result. The progress dialog opened by the constructor is advanced by the row loops
 * and disposed at the end of exibirRelatorio, so each instance serves one report run.
 */
package relatorio;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

public class RptDiario
{

    private Acesso acesso;
    private DlgProgresso progress;
    private String cmd = "";
    private String ano;
    /**
     * Appended to the journal query right after the last join, with no space or keyword added, so
     * it must start with whitespace and carry its own WHERE clause. An empty value leaves the
     * entries unfiltered.
     */
    private String where;
    private String titulo;
    private String orgao;
    /**
     * True opens the viewer and false sends the report straight to the printer. Because it is a
     * Boolean, a null passed to the constructor fails when it is unboxed in exibirRelatorio.
     */
    private Boolean ver_tela = true;
    /**
     * Beans handed to the report data source. exibirRelatorio creates this list, and getRelatorio
     * and getTranscrisao append to it. getTranscrisao therefore needs exibirRelatorio to have
     * created it first.
     */
    private List lista;

    public RptDiario(Acesso a, Boolean visualizar, String where, String titulo)
    {
        acesso = a;
        ver_tela = visualizar;
        this.where = where;
        this.titulo = titulo;
        
        // Exibir janela de progresso
        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");

        progress.setMinProgress(0);

        progress.setVisible(true);
        // Atualizar componente 
        progress.update(progress.getGraphics());
    }

    // Exibir relatório
    public void exibirRelatorio()
    {
        InputStream gif_data = null;
        String cidade = null;
        String estado = null;
        String setor = null;
        String orgao = null;

        // Recreated on every call, so calling exibirRelatorio again does not add the previous rows
        // twice.
        lista = new ArrayList();
        getRelatorio();
        List contas = new ArrayList();

        // The full account list for Global.exercicio is passed to the template as the "contas"
        // parameter, separate from the row data source.
        contas = nomeContas(Global.exercicio);
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO " + "WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try
        {
            // If the organ has no row, the getString calls throw and the catch only logs. The
            // name, city, state and crest then stay null and the report is still filled.
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        }
        catch (Exception e)
        {
            System.out.println("Falha ao obter órgao. " + e);
        }
        ImageIcon brasao = new ImageIcon();
        // The image is built only when crest bytes exist. Otherwise the "logo" parameter is simply
        // left out of the map.
        if (brasao_bytes != null)
        {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new java.util.Date());

        // The keys must match the parameter names declared in diario.jasper. A key that is missing
        // there is ignored, and a missing value arrives as null.
        Map parametros = new HashMap();
        parametros.put("titulo", titulo);
        parametros.put("municipio", cidade);
        if (brasao_bytes != null)
        {
            parametros.put("logo", brasao.getImage());
        }
        parametros.put("orgao", orgao);
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        parametros.put("setor", setor);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        parametros.put("contas", contas);
        if (brasao_bytes != null)
        {
            parametros.put("img", gif_data);
        }


        JasperPrint impressao = null;
        try
        {
            // The template is loaded from the classpath. The finally block closes the stream even
            // when filling fails.
            InputStream input = getClass().getResourceAsStream("/rpt/diario.jasper");
            try
            {
                impressao = JasperFillManager.fillReport(input, parametros, ds);
            }
            finally
            {
                if (input != null)
                {
                    input.close();
                }
            }


            // Exibir relatório montado
            if (ver_tela)
            {
                // Passing false means closing the viewer window does not end the application.
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            }
            else
            {
                // In the print branch the dialog is hidden before the blocking print call. In the
                // viewer branch it stays up until the dispose below.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        }
        catch (Exception e)
        {
            // Failures in loading, filling or output are reported in a message dialog and logged,
            // not thrown. Execution continues, so the dialog is always disposed.
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }
        progress.dispose();
    }

    public void getRelatorio()
    {
        // Column positions used below: 0 and 1 are the debit and credit account systems, 2 is the
        // date, 3 and 4 are the debit and credit codes, 5 is the type, 6 the value and 7 the
        // history. Then 8 is the destination account, 9 the ficha, 10 the revenue, 11 the
        // commitment id, 12 and 13 the payment and liquidation documents, 14 the variation history
        // and 15 the supplier name. Everything from "--" up to the newline is an SQL line comment,
        // so no grouping applies and each journal row becomes one report line, ordered by date
        // then system.
        String sql = "SELECT N2.SISTEMA, N1.SISTEMA, D.DATA, N2.ID_PLANO, N1.ID_PLANO, D.TIPO, " + "D.VALOR, D.HISTORICO"
                     + "\n, D.ID_CONTA_DEST, D.ID_FICHA, D.ID_RECEITA, E.id_empenho, PG.DOCUMENTO, LI.DOCUMENTO, v.historico, F.nome "
                     + "\nFROM CONTABIL_DIARIO D" + "\nLEFT JOIN CONTABIL_PLANO_CONTA N1 ON N1.ID_REGPLANO = D.ID_CREDORA"
                     + "\nLEFT JOIN CONTABIL_PLANO_CONTA N2 ON N2.ID_REGPLANO = D.ID_DEVEDORA"
                     + "\nleft join contabil_empenho E ON E.id_regempenho = d.ID_REGEMPENHO and E.id_exercicio = d.id_exercicio and E.id_orgao = d.id_orgao"
                     + "\nleft join contabil_pagamento PG on PG.ID_PAGTO = D.ID_LANCTO and D.TIPO in ('PGO', 'POA', 'PGE', 'PEA', 'PGR', 'PRA', 'RET')"
                     + "\nleft join contabil_liquidacao LI on LI.ID_LIQUIDACAO = D.ID_LANCTO and D.TIPO in ('LEO', 'LOA', 'LRP', 'LRA')"
                     + "\nleft join contabil_variacao V on V.ID_VARIACAO = D.ID_LANCTO and D.TIPO = 'VAR'"
                     + "\nleft join fornecedor F on f.ID_ORGAO = E.ID_ORGAO and E.ID_FORNECEDOR = f.ID_FORNECEDOR"
                     + where + " --GROUP BY N2.SISTEMA, N1.SISTEMA, D.DATA, N1.ID_PLANO, N2.ID_PLANO, D.TIPO, D.HISTORICO \n"
                     + "ORDER BY D.DATA, N2.SISTEMA";

        // Preencher matriz de memoria com conteúdo do SQL
        Vector matriz = acesso.getMatrizPura(sql);
        // The maximum is size - 1 so the last index reaches it. An empty result sets -1 and the
        // loop never runs.
        progress.setMaxProgress(matriz.size() - 1);
        for (int i = 0; i < matriz.size(); i++)
        {
            progress.setProgress(i);
            Object[] itm = (Object[]) matriz.get(i);
            Tabela tab = new Tabela();

            // The system label comes from the debit account, falling back to the credit account's
            // system when the debit value comes out empty.
            if (Util.extrairStr(itm[0]).equals(""))
            {
                tab.setSistema(NomeSistema(Util.extrairStr(itm[1])));
            }
            else
            {
                tab.setSistema(NomeSistema(Util.extrairStr(itm[0])));
            }
            // The date is read according to the connection's database engine.
            tab.setData(Util.extrairDate(itm[2], acesso.getSgbd()));
            tab.setDevedora(Util.extrairStr(itm[3]));
            tab.setCredora(Util.extrairStr(itm[4]));
            // The history is the standard text for the entry type, a space, the stored history,
            // then the type-specific extras. For example, a "PGO" row with commitment 15 and
            // document 123 ends with " N Empenho:15 Doc:123".
            tab.setHistorico(Global.getHistorico(Util.extrairStr(itm[5])) + " " + itm[7] + getHistoricoAdicional(Util.extrairStr(itm[5]), itm));
            tab.setValor(Util.extrairDouble(itm[6]));
            // Salva Lista na classe
            lista.add(tab);
        }
    }

    /**
     * Returns the extra history fields for a journal type, or "" for any type not listed. Payment
     * types read the document from index 12 and liquidation types from index 13. This matches the
     * joins, which fill each document column only for those types.
     */
    private String getHistoricoAdicional(String tipo, Object[] itm)
    {
        String camposAdicional = "";
        if (tipo.equals("PIT"))
        {
            camposAdicional = " Conta dest:" + itm[8];
            return camposAdicional;
        }
        else if (tipo.equals("REO"))
        {
            camposAdicional = " Ficha:" + itm[9] + " Receita" + itm[10];
            return camposAdicional;
        }
        else if (tipo.equals("PGO"))
        {
            camposAdicional = " N Empenho:" + itm[11] + " Doc:" + itm[12];
            return camposAdicional;
        }
        else if (tipo.equals("LEO"))
        {
            camposAdicional = " N Empenho:" + itm[11] + " Doc:" + itm[13];
            return camposAdicional;
        }
        else if (tipo.equals("LOA"))
        {
            camposAdicional = " N Empenho:" + itm[11];
            return camposAdicional;
        }
        else if (tipo.equals("LRP"))
        {
            camposAdicional = " N Empenho:" + itm[11] + " Doc:" + itm[13];
            return camposAdicional;
        }
        else if (tipo.equals("LRP"))
        {
            camposAdicional = " N Empenho:" + itm[11] + " Doc:" + itm[13];
            return camposAdicional;
        }
        else if (tipo.equals("LRA"))
        {
            camposAdicional = " N Empenho:" + itm[11];
            return camposAdicional;
        }
        else if (tipo.equals("POA") || tipo.equals("PGE") || tipo.equals("PEA") || tipo.equals("PGR") || tipo.equals("PRA"))
        {
            camposAdicional = " N Empenho:" + itm[11] + " Doc:" + itm[12];
            return camposAdicional;
        }
        else if (tipo.equals("VAR"))
        {
            camposAdicional = " Histórico:" + itm[14];
            return camposAdicional;
        }
        else if (tipo.equals("EMO"))
        {
            camposAdicional = " N Empenho:" + itm[11];
            return camposAdicional;
        }
        else if (tipo.equals("RET"))
        {
            camposAdicional = " N Empenho:" + itm[11] + " Doc:" + itm[12];
            return camposAdicional;
        }

        else if (tipo.equals("QCO") || tipo.equals("COT"))
        {
            // Index 15 is the supplier name joined through the commitment, so it is present only
            // when the entry has a commitment.
            camposAdicional = " Razão:" + itm[15];
            return camposAdicional;
        }
        else if (tipo.equals("ADD") || tipo.equals("ADU"))
        {
            camposAdicional = " N Empenho:" + itm[11];
            return camposAdicional;
        }
        else
        {

            return camposAdicional;
        }
    }

    /**
     * Returns the account name for the register id and exercise, or "" when no row matches. Both
     * numbers are concatenated straight into the SQL.
     */
    private String getDescricaoConta(int regPlano, int idExercicio)
    {
        String sql = "select pc.nome from contabil_plano_conta pc\n" + "where pc.id_exercicio = " + idExercicio + "\n"
                     + "and pc.id_regplano = " + regPlano + "";

        EddyDataSource.Query qry = acesso.newQuery(sql);

        if (qry.next())
        {
            return qry.getString(1);
        }
        else
        {
            return "";
        }
    }

    /**
     * Adds year-end balance rows labelled with system "T", all dated the last day of the exercise
     * year. Each of the three queries sums ledger movements per account and keeps only positive
     * balances. For example, debits 500 and credits 200 give 300, which is added; the reverse
     * gives -300, which is dropped. The first pass fills the debit column and leaves the credit
     * column as "-". The last two fill the credit column instead.
     */
    public void getTranscrisao()
    {
        String sql = "select P.ID_PLANO, P.NOME, SUM(R.VL_DEBITO - R.VL_CREDITO)"
                     + "\nfrom CONTABIL_RAZAO R"
                     + "\ninner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO"
                     + "\nwhere R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                     + "\nand R.ID_EXERCICIO = " + Global.exercicio + " and R.MES <= 12"
                     + "\nand P.SISTEMA in ('P', 'F') and P.NATUREZA = 'D' and (substring(P.ID_PLANO from 1 for 1) in ('1', '2') "
                     + "\nor substring(P.ID_PLANO from 1 for 5) in ('11111', '11112', '11113'))"
                     + "\ngroup by P.ID_PLANO, P.NOME"
                     + "\nORDER BY 1";

        // Preencher matriz de memoria com conteúdo do SQL
        Vector matriz = acesso.getVector(sql);
        // Each of the three passes resets the maximum to its own row count, so the bar restarts
        // per query.
        progress.setMaxProgress(matriz.size() - 1);
        for (int i = 0; i < matriz.size(); i++)
        {
            progress.setProgress(i);
            Object[] itm = (Object[]) matriz.get(i);
            Tabela tab = new Tabela();

            tab.setSistema(NomeSistema("T"));
            tab.setData(Util.extrairDate("31/12/" + Global.exercicio, acesso.getSgbd()));
            tab.setDevedora(Util.extrairStr(itm[0]));
            tab.setCredora("-");
            tab.setHistorico(Util.extrairStr(itm[1]));
            tab.setValor(Util.extrairDouble(itm[2]));
            // Salva Lista na classe
            if (Util.extrairDouble(itm[2]) > 0)
            {
                lista.add(tab);
            }
        }

        // Credit-nature accounts under the 2111 and 2224 prefixes, with the balance taken as
        // credit minus debit over months up to 12.
        sql = "select P.ID_PLANO, P.NOME, SUM(R.VL_CREDITO - R.VL_DEBITO)"
              + "\nfrom CONTABIL_RAZAO R"
              + "\ninner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO"
              + "\nwhere R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
              + "\nand R.ID_EXERCICIO = " + Global.exercicio + " and R.MES <= 12"
              + "\nand P.SISTEMA in ('P', 'F') and P.NATUREZA = 'C'"
              + "\nand substring(P.ID_PLANO from 1 for 4) in ('2111', '2224')"
              + "\ngroup by P.ID_PLANO, P.NOME"
              + "\nORDER BY 1";

        // Preencher matriz de memoria com conteúdo do SQL
        matriz = acesso.getVector(sql);
        progress.setMaxProgress(matriz.size() - 1);
        for (int i = 0; i < matriz.size(); i++)
        {
            progress.setProgress(i);
            Object[] itm = (Object[]) matriz.get(i);
            Tabela tab = new Tabela();

            tab.setSistema(NomeSistema("T"));
            tab.setData(Util.extrairDate("31/12/" + Global.exercicio, acesso.getSgbd()));
            tab.setDevedora("-");
            tab.setCredora(Util.extrairStr(itm[0]));
            tab.setHistorico(Util.extrairStr(itm[1]));
            tab.setValor(Util.extrairDouble(itm[2]));
            // Salva Lista na classe
            if (Util.extrairDouble(itm[2]) > 0)
            {
                lista.add(tab);
            }
        }

        // Same as the previous pass for the 21216 and 24110 prefixes, except that months up to 14
        // are summed.
        sql = "select P.ID_PLANO, P.NOME, SUM(R.VL_CREDITO - R.VL_DEBITO)"
              + "\nfrom CONTABIL_RAZAO R"
              + "\ninner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO"
              + "\nwhere R.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
              + "\nand R.ID_EXERCICIO = " + Global.exercicio + " and R.MES <= 14"
              + "\nand P.SISTEMA in ('P', 'F') and P.NATUREZA = 'C'"
              + "\nand substring(P.ID_PLANO from 1 for 5) in ('21216', '24110')"
              + "\ngroup by P.ID_PLANO, P.NOME"
              + "\nORDER BY 1";

        // Preencher matriz de memoria com conteúdo do SQL
        matriz = acesso.getVector(sql);
        progress.setMaxProgress(matriz.size() - 1);
        for (int i = 0; i < matriz.size(); i++)
        {
            progress.setProgress(i);
            Object[] itm = (Object[]) matriz.get(i);
            Tabela tab = new Tabela();

            tab.setSistema(NomeSistema("T"));
            tab.setData(Util.extrairDate("31/12/" + Global.exercicio, acesso.getSgbd()));
            tab.setDevedora("-");
            tab.setCredora(Util.extrairStr(itm[0]));
            tab.setHistorico(Util.extrairStr(itm[1]));
            tab.setValor(Util.extrairDouble(itm[2]));
            // Salva Lista na classe
            if (Util.extrairDouble(itm[2]) > 0)
            {
                lista.add(tab);
            }
        }
    }

    /**
     * Loads every account of the exercise, ordered by code. On a read failure it shows an error
     * and returns the accounts read so far, which may be none.
     */
    private List nomeContas(int idExercicio)
    {
        Map<String, String> contas = null;
        List list = new ArrayList();
        String sql = "select pc.id_plano, pc.nome, pc.natureza, pc.sistema from contabil_plano_conta pc\n"
                     + "where pc.id_exercicio = " + idExercicio + "\n"
                     + "order by pc.id_plano";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        try
        {
            while (qry.next())
            {
                Conta c = new Conta();
                c.setConta(qry.getString(1));
                c.setDescricao(qry.getString(2));
                c.setNatureza(qry.getString(3));
                c.setSistema(qry.getString(4));
                list.add(c);
            }
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(null, "Falha ao obter plano de contas!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao obter plano de contas. " + e);
        }

        return list;
    }

    /**
     * Maps a one-letter system code to its printed label. Any other value, including an empty
     * string, yields "".
     */
    private String NomeSistema(String Nome)
    {
        if (Nome.equals("C"))
        {
            return "COMPENSAÇÃO";
        }
        else if (Nome.equals("F"))
        {
            return "FINANCEIRO";
        }
        else if (Nome.equals("O"))
        {
            return "ORÇAMENTARIO";
        }
        else if (Nome.equals("P"))
        {
            return "PATRIMONIAL";
        }
        else if (Nome.equals("T"))
        {
            return "TRANSCRIÇÃO DO BALANÇO";
        }
        else
        {
            return "";
        }
    }

    /**
     * Bean for one chart-of-accounts entry. The template reads it by property name through these
     * getters.
     */
    public class Conta
    {

        private String conta;
        private String descricao;
        private String natureza;
        private String sistema;

        public String getNatureza()
        {
            return natureza;
        }

        public void setNatureza(String natureza)
        {
            this.natureza = natureza;
        }

        public String getSistema()
        {
            return sistema;
        }

        public void setSistema(String sistema)
        {
            this.sistema = sistema;
        }

        public String getConta()
        {
            return conta;
        }

        public void setConta(String conta)
        {
            this.conta = conta;
        }

        public String getDescricao()
        {
            return descricao;
        }

        public void setDescricao(String descricao)
        {
            this.descricao = descricao;
        }
    }

    /**
     * Bean for one report line. The bean data source reads each value through its getter, so the
     * getter names must match the field names in diario.jasper.
     */
    public class Tabela
    {

        private String sistema;
        private Date data;
        private String devedora;
        private String credora;
        private String historico;
        private double valor;

        public String getSistema()
        {
            return sistema;
        }

        public void setSistema(String sistema)
        {
            this.sistema = sistema;
        }

        public Date getData()
        {
            return data;
        }

        public void setData(Date data)
        {
            this.data = data;
        }

        public String getDevedora()
        {
            return devedora;
        }

        public void setDevedora(String devedora)
        {
            this.devedora = devedora;
        }

        public String getCredora()
        {
            return credora;
        }

        public void setCredora(String credora)
        {
            this.credora = credora;
        }

        public String getHistorico()
        {
            return historico;
        }

        public void setHistorico(String historico)
        {
            this.historico = historico;
        }

        public double getValor()
        {
            return valor;
        }

        public void setValor(double valor)
        {
            this.valor = valor;
        }
    }
}
