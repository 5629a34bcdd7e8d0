/*
 * Builds an accounting report of amounts committed or paid to suppliers in a date range, then
 * shows it on screen or prints it. The rows are grouped by expense element, by funding resource or
 * by commitment, and the amounts are split into two value columns by bidding modality. The
 * constructor only stores the filters and opens a progress dialog. exibirRelatorio then calls
 * getRelatorio, which picks one listing query from the flags and calls getEmpenhado once per row
 * to sum that row's amount into a Tabela bean. The beans, the organ header, a user-and-date line
 * and three signatures fill a compiled Jasper template; every query reads Global.exercicio and
 * Global.Orgao.id when it runs.
 */
package relatorio.balanco;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.io.InputStream;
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

public class RptAnexoXXIIIF
{
    private Acesso acesso;
    private DlgProgresso progress;
    /**
     * True opens the result in a JasperViewer; false sends it straight to the printer.
     */
    private Boolean ver_tela = true;
    /**
     * Period bounds as given by the caller: Util.parseSqlDate converts them for every query, and
     * the "periodo" parameter shows them unchanged.
     */
    private String data1;
    private String data2;
    /**
     * Listing by expense element; getRelatorio checks this flag before porFornecedores and
     * fornecedor, so it wins when several are set.
     */
    private boolean elemento;
    /**
     * False reports commitments (CONTABIL_EMPENHO, filtered on E.DATA); true reports payments
     * (CONTABIL_PAGAMENTO joined to its commitment, filtered on P.DATA).
     */
    private boolean pagto;
    /**
     * One row per commitment, ordered by supplier name and date; it also switches to the supplier
     * template and to per-commitment sums in getEmpenhado.
     */
    private boolean porFornecedores;
    /**
     * Supplier id filter, where empty means all suppliers; it must not be null when elemento is
     * false, because equals is then called on it.
     */
    private String fornecedor;

    /**
     * Only stores the filters and shows the progress dialog; no query runs here.
     * update(getGraphics()) paints the label at once, so it is visible while the queries run
     * later. The maximum progress is set in getRelatorio once the row count is known.
     */
    public RptAnexoXXIIIF(Dialog dlg, Acesso a, Boolean visualizar, String data1, String data2, boolean elemento, boolean pagto, String fornecedor, boolean porFornecedores)
    {
        acesso = a;
        ver_tela = visualizar;
        this.data1 = data1;
        this.data2 = data2;
        this.elemento = elemento;
        this.pagto = pagto;
        this.fornecedor = fornecedor;
        this.porFornecedores = porFornecedores;
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
    }

    /**
     * Runs the whole report: listing, header data, signatures, template fill, then display or
     * print. The progress dialog is disposed at the end, whether the fill succeeded or its
     * exception was caught.
     */
    public void exibirRelatorio()
    {
        InputStream gif_data = null;
        String cidade = null, estado = null, setor = null, orgao = null;
        // The listing, including one sum query per row, is fully built before any header data is
        // read, so the progress bar covers only this step.
        List lista = getRelatorio();
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
        // obtem a cidade
        String sql = "SELECT NOME, BRASAO" +
                ", CIDADE" +
                ", ESTADO" +
                " FROM CONTABIL_ORGAO" +
                " WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        EddyDataSource.Query qry = acesso.newQuery(sql);
        byte[] brasao_bytes = null;
        try
        {
            // Only the first row is read. Any exception is just logged, so orgao, cidade, estado
            // and the crest stay null, and the report is still filled with empty header values.
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } 
        catch (Exception e)
        {
            System.out.println("Falha ao obter orgao. " + e);
        }
        // cria o brasão a partir do array de bytes
        ImageIcon brasao = new ImageIcon();
        // Without crest bytes the "logo" key is never put (see below), so the template receives no
        // logo at all rather than an empty image.
        if (brasao_bytes != null)
        {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }
        // Produces "user name - date", with today's date formatted by Util.parseSqlToBrDate.
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());
        Map parametros = new HashMap();
        parametros.put("municipio", cidade);
        if (brasao_bytes != null)
            parametros.put("logo", brasao.getImage());
        parametros.put("orgao", orgao);
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        // setor is never assigned in this method, so this parameter is always null.
        parametros.put("setor", setor);
        // Joins the two bounds as received with " À " between them, without reformatting.
        parametros.put("periodo",data1+" À "+data2);
        // obtem assinaturas
        sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3 FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
        // This query sits outside any try block, so an exception here leaves exibirRelatorio
        // before the template is filled and before progress.dispose runs.
        EddyDataSource.Query qry_as = acesso.newQuery(sql);
        qry_as.next();
        String assinal = qry_as.getString("ASSINATURA1"), cargo_assinal = qry_as.getString("CARGO_ASSINA1");
        String assina2 = qry_as.getString("ASSINATURA2"), cargo_assina2 = qry_as.getString("CARGO_ASSINA2");
        String assina3 = qry_as.getString("ASSINATURA3"), cargo_assina3 = qry_as.getString("CARGO_ASSINA3");
        parametros.put("assinatura1", assinal);
        parametros.put("cargo_assina1", cargo_assinal);
        parametros.put("assinatura2", assina2);
        parametros.put("cargo_assina2", cargo_assina2);
        parametros.put("assinatura3", assina3);
        parametros.put("cargo_assina3", cargo_assina3);

        if (brasao_bytes != null)
            parametros.put("img", gif_data);
        JasperPrint impressao = null;
        try
        {
            InputStream input = getClass().getResourceAsStream("/rpt/bal_anexoxxiiif.jasper");
            // The supplier listing carries commitment number and date columns, so it needs its own
            // template. The default stream is closed before the reference is replaced, so it does
            // not stay open.
            if (porFornecedores)
            {
                if (input != null)
                    input.close();
                input = getClass().getResourceAsStream("/rpt/bal_anexoxxiiif_fornecedor.jasper");
            }
            try
            {
                // The finally block closes whichever template stream was finally chosen, even when
                // the fill throws.
                impressao = JasperFillManager.fillReport(input, parametros, ds);
            }
            finally
            {
                if (input != null)
                    input.close();
            }
            if (ver_tela)
            {
                // The second argument false means closing the viewer window does not exit the
                // application.
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            }
            else
            {
                // The progress dialog is hidden first because printReport with false prints
                // directly, without showing a print dialog.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } 
        catch (Exception e)
        {
            // Any failure while loading, filling, showing or printing ends here. The user sees a
            // generic message and only the console gets the exception text.
            JOptionPane.showMessageDialog(null,"Falha ao gerar relatório!","Erro",JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }
        progress.dispose();
    }

    /**
     * Picks one of eight listing queries, checking the flags in this order: elemento,
     * porFornecedores, non-empty fornecedor, and otherwise by funding resource. Each one has a
     * commitment variant and a payment variant. Column 1 and column 3 hold the group id and the id
     * that getEmpenhado filters on. Column 4 holds the supplier id, or the commitment number when
     * porFornecedores is set. DISTINCT gives one row per group, supplier and modality, and each
     * row's amount comes from a separate sum query.
     */
    public List getRelatorio()
    {
        List lista = new ArrayList();
        String sql = "";
        // Expense element layout: 1 ID_DESPESA, 2 expense name, 3 ID_REGDESPESA, 4 supplier id, 5
        // supplier name, 6 modality id, 7 DESCRICAO. The commitment variant keeps type 'EMO' only;
        // the payment variant keeps 'EMO' and 'SEO'.
        if (elemento)
        {
            if (!pagto)
            {
                sql = "SELECT DISTINCT D.ID_DESPESA, D.NOME, D.ID_REGDESPESA, F.ID_FORNECEDOR, F.NOME, L.ID_MODALIDADE, L.NOME AS DESCRICAO" +
                        "\nFROM CONTABIL_EMPENHO E" +
                        "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO" +
                        "\nINNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO" +
                        "\nleft join LICITACAO_MODALIDADE L ON E.ID_MODALIDADE=L.ID_MODALIDADE" +
                        "\nWHERE E.ID_EXERCICIO = " + Global.exercicio +
                        "\nAND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                        "\nAND E.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd()) +
                        "\nAND E.TIPO_DESPESA = 'EMO' " +
                        "\nORDER BY D.ID_DESPESA, F.ID_FORNECEDOR";
            } else
            {
                sql = "SELECT DISTINCT D.ID_DESPESA, D.NOME, D.ID_REGDESPESA, F.ID_FORNECEDOR, F.NOME, L.ID_MODALIDADE, L.NOME AS DESCRICAO " +
                        "\nFROM CONTABIL_PAGAMENTO P" +
                        "\ninner join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = P.ID_REGEMPENHO" +
                        "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO" +
                        "\nINNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO" +
                        "\nleft join LICITACAO_MODALIDADE L ON E.ID_MODALIDADE=L.ID_MODALIDADE" +
                        "\nWHERE P.ID_EXERCICIO = " + Global.exercicio +
                        "\nAND P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                        "\nAND P.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd()) +
                        "\nAND E.TIPO_DESPESA in ('EMO', 'SEO') " +
                        "\nORDER BY D.ID_DESPESA, F.ID_FORNECEDOR";
            }
        } else if (porFornecedores)
        {
            // Supplier layout shifts the supplier to columns 6 and 7. It puts the commitment
            // number in column 4 and its date in column 5, so each commitment gives its own row.
            // Here the payment variant keeps only type 'EMO'.
            if (!pagto)
            {
                sql = "SELECT DISTINCT D.ID_DESPESA, D.NOME, D.ID_REGDESPESA, E.ID_EMPENHO, E.DATA, F.ID_FORNECEDOR, F.NOME, L.ID_MODALIDADE, L.NOME AS DESCRICAO" +
                        "\nFROM CONTABIL_EMPENHO E" +
                        "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO" +
                        "\nINNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO" +
                        "\nleft join LICITACAO_MODALIDADE L ON E.ID_MODALIDADE=L.ID_MODALIDADE" +
                        "\nWHERE E.ID_EXERCICIO = " + Global.exercicio +
                        "\nAND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                        "\nAND E.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd()) +
                        "\nAND E.TIPO_DESPESA = 'EMO' " +
                        "\nORDER BY F.NOME, E.DATA";
            } else
            {
                sql = "SELECT DISTINCT D.ID_DESPESA, D.NOME, D.ID_REGDESPESA, E.ID_EMPENHO, E.DATA, F.ID_FORNECEDOR, F.NOME, L.ID_MODALIDADE, L.NOME AS DESCRICAO" +
                        "\nFROM CONTABIL_PAGAMENTO P" +
                        "\ninner join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = P.ID_REGEMPENHO" +
                        "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO" +
                        "\nINNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO" +
                        "\nleft join LICITACAO_MODALIDADE L ON E.ID_MODALIDADE=L.ID_MODALIDADE" +
                        "\nWHERE P.ID_EXERCICIO = " + Global.exercicio +
                        "\nAND P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                        "\nAND P.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd()) +
                        "\nAND E.TIPO_DESPESA = 'EMO' " +
                        "\nORDER BY F.NOME, E.DATA";
            }

        } else if (!fornecedor.equals(""))
        {
            // Same layout as the expense element listing, narrowed to the single supplier in
            // fornecedor.
            if (!pagto)
            {
                sql = "SELECT DISTINCT D.ID_DESPESA, D.NOME, D.ID_REGDESPESA, F.ID_FORNECEDOR, F.NOME, L.ID_MODALIDADE, L.NOME AS DESCRICAO" +
                        "\nFROM CONTABIL_EMPENHO E" +
                        "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO" +
                        "\nINNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO" +
                        "\nleft join LICITACAO_MODALIDADE L ON E.ID_MODALIDADE=L.ID_MODALIDADE" +
                        "\nWHERE E.ID_EXERCICIO = " + Global.exercicio +
                        "\nAND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                        "\nAND E.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd()) +
                        "\nAND E.TIPO_DESPESA = 'EMO' " +
                        "\nAND F.ID_FORNECEDOR = " + Util.quotarStr(fornecedor) +
                        "\nORDER BY D.ID_DESPESA, F.ID_FORNECEDOR";
            } else
            {
                sql = "SELECT DISTINCT D.ID_DESPESA, D.NOME, D.ID_REGDESPESA, F.ID_FORNECEDOR, F.NOME, L.ID_MODALIDADE, L.NOME AS DESCRICAO" +
                        "\nFROM CONTABIL_PAGAMENTO P" +
                        "\ninner join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = P.ID_REGEMPENHO" +
                        "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO" +
                        "\nINNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO" +
                        "\nleft join LICITACAO_MODALIDADE L ON E.ID_MODALIDADE=L.ID_MODALIDADE" +
                        "\nWHERE P.ID_EXERCICIO = " + Global.exercicio +
                        "\nAND P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                        "\nAND P.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd()) +
                        "\nAND E.TIPO_DESPESA in ('EMO', 'SEO') " +
                        "\nAND F.ID_FORNECEDOR = " + Util.quotarStr(fornecedor) +
                        "\nORDER BY D.ID_DESPESA, F.ID_FORNECEDOR";
            }
        } else
        {
            // Resource layout: column 1 is the resource id and column 3 is the ficha's
            // ID_APLICACAO, which getEmpenhado then filters on. The inner joins to the ficha and
            // resource drop commitments that have no matching ficha or resource.
            if (!pagto)
            {
                sql = "select distinct R.ID_RECURSO, R.NOME, fh.ID_APLICACAO, F.ID_FORNECEDOR, F.NOME, L.ID_MODALIDADE, L.NOME AS DESCRICAO" +
                        "\nfrom CONTABIL_EMPENHO E" +
                        "\ninner join CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO" +
                        "\ninner join FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO" +
                        "\ninner join CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA and FH.ID_ORGAO = E.ID_ORGAO and FH.ID_EXERCICIO = E.ID_EXERCICIO" +
                        "\ninner join CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO" +                      
                        "\nleft join LICITACAO_MODALIDADE L ON E.ID_MODALIDADE=L.ID_MODALIDADE" +
                        "\nwhere E.ID_EXERCICIO = " + Global.exercicio +
                        "\nand E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                        "\nand E.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd()) +
                        "\nand E.TIPO_DESPESA = 'EMO' " +
                        "\norder by fh.ID_APLICACAO, F.ID_FORNECEDOR";
            } else
            {
                sql = "select distinct R.ID_RECURSO, R.NOME, fh.ID_APLICACAO, F.ID_FORNECEDOR, F.NOME, L.ID_MODALIDADE, L.NOME AS DESCRICAO" +
                        "\nfrom CONTABIL_PAGAMENTO P" +
                        "\ninner join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = P.ID_REGEMPENHO" +
                        "\ninner join CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO" +
                        "\ninner join FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO" +
                        "\ninner join CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA and FH.ID_ORGAO = E.ID_ORGAO and FH.ID_EXERCICIO = E.ID_EXERCICIO" +
                        "\ninner join CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO" +                          
                        "\nleft join LICITACAO_MODALIDADE L ON E.ID_MODALIDADE=L.ID_MODALIDADE" +
                        "\nwhere P.ID_EXERCICIO = " + Global.exercicio +
                        "\nand P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                        "\nand P.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd()) +
                        "\nand E.TIPO_DESPESA in ('EMO', 'SEO') " +
                        "\norder by fh.ID_APLICACAO, F.ID_FORNECEDOR";
            }
        }
        // The chosen SQL is echoed to standard output.
        System.out.println(sql);
        EddyDataSource.Query qry = acesso.newQuery(sql);
        // The row count sets the maximum before iterating. progress is set to i before
        // incrementing, so with 10 rows the last value shown is 9.
        progress.setMaxProgress(qry.getRowCount());
        int i = 0;
        while (qry.next())
        {
            progress.setProgress(i);
            i++;
            Tabela tab = new Tabela();
            // In the supplier listing, columns 4 and 5 are the commitment and its date, so the
            // branch below overwrites this value with columns 6 and 7.
            tab.setFornecedor(qry.getString(4) + " - " + qry.getString(5));
            if (porFornecedores)
            {
                tab.setFornecedor(qry.getString(6) + " - " + qry.getString(7));
                tab.setEmpenho(qry.getString(4));
                // The commitment date is shown in the Brazilian format produced by
                // Util.parseSqlToBrDate.
                tab.setData(Util.parseSqlToBrDate(qry.getDate(5)));
            }
            // Apart from porFornecedores, whose listing always has the expense in column 1, this
            // test must match the one in getEmpenhado, since both decide whether column 1 and
            // the id are a resource or an expense.
            if (!elemento && !porFornecedores && fornecedor.equals(""))
            {
                // A resource id is masked as 2, 3 and 4 digits, followed by the resource name.
                tab.setSubelemento(Util.mascarar("##.###.####", qry.getString(1)) + " " + qry.getString(2));
            } else
            {
                // An expense id uses an 8-digit mask for exercises before 2013; from 2013 on,
                // three more digits are appended.
                if (Global.exercicio < 2013)
                {
                    tab.setSubelemento(Util.mascarar("#.#.##.##.##", qry.getString(1)) + " " + qry.getString(2));
                } else
                {
                    tab.setSubelemento(Util.mascarar("#.#.##.##.##.###", qry.getString(1)) + " " + qry.getString(2));
                }
            }
            double val1 = 0;
            double val2 = 0;
            // The modality is read by name because its position differs between layouts: column 6
            // normally, column 8 in the supplier listing.
            int modalidade = qry.getInt("ID_MODALIDADE");
            // Modalities 5 and 9 go to val2 and every other id goes to val1, so each row fills one
            // column and leaves the other at 0. For example, modality 9 with a sum of 1500.00
            // gives val1 0, val2 1500.00 and val3 1500.00.
            if (modalidade == 5 || modalidade == 9)
                val2 = getEmpenhado(qry.getString(3), qry.getString(4), modalidade);
            else
                val1 = getEmpenhado(qry.getString(3), qry.getString(4), modalidade);

            tab.setVal1(val1);
            tab.setVal2(val2);
            tab.setVal3(val1 + val2);
            tab.setModalidade(qry.getInt("ID_MODALIDADE")+" "+qry.getString("DESCRICAO"));
            lista.add(tab);
        }
        return lista;
    }

    /**
     * Sums committed values (E.VALOR), or paid values (P.VALOR) when pagto is set, for one listing
     * row and one modality. id_despesa is the group id from column 3; the second argument is the
     * supplier id, or the commitment number in supplier mode. The date filter and organ filter
     * match the listing. The result is the first column of the first row, converted by
     * Util.extrairDouble.
     */
    public double getEmpenhado(String id_despesa, String id_fornecedor, int idModalidade)
    {
        // An id of 0 matches both 0 and a null modality; any other id matches exactly, for example
        // 7 gives " and ID_MODALIDADE = 7".
        String condicao = idModalidade == 0 ? " and (ID_MODALIDADE = 0 or ID_MODALIDADE is null)" : " and ID_MODALIDADE = " + idModalidade;
        String where_sql = "";
        String sql = "";
        // Resource mode filters on the ficha's ID_APLICACAO; every other mode filters on the
        // expense's ID_REGDESPESA, matching what column 3 held in the listing.
        if (!elemento && fornecedor.equals(""))
        {
            if (!pagto)
            {
                where_sql = "\nand fh.ID_APLICACAO = " + Util.quotarStr(id_despesa) +
                        "\nand E.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
            } else
            {
                where_sql = "\nand fh.ID_APLICACAO = " + id_despesa +
                        "\nand P.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
            }
        } else
        {
            if (!pagto)
            {
                where_sql = "\nand D.ID_REGDESPESA = " + id_despesa +
                        "\nand E.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
            } else
            {
                where_sql = "\nand D.ID_REGDESPESA = " + id_despesa +
                        "\nand P.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
            }
        }
        // The empenho sum covers types 'EMO' and 'EOA', and the payment sum covers 'EMO', 'EOA',
        // 'SEO' and 'SOA'. That set is wider than the listing queries use. In payment mode, as in
        // the listing, only the payment date must fall in the period.
        if (!pagto)
        {
            sql = "SELECT SUM(E.VALOR)" +
                    "\nFROM CONTABIL_EMPENHO E" +
                    "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO" +
                    "\ninner join CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA and FH.ID_ORGAO = E.ID_ORGAO and FH.ID_EXERCICIO = E.ID_EXERCICIO" +                   
                    "\nWHERE E.ID_EXERCICIO = " + Global.exercicio +
                    "\nAND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                    "\nAND E.TIPO_DESPESA IN ('EMO', 'EOA') " +
                    "\nAND E.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd()) +
                    "\nAND E.ID_FORNECEDOR = " + id_fornecedor + where_sql + condicao;
        } else
        {
            sql = "SELECT SUM(P.VALOR)" +
                    "\nFROM CONTABIL_PAGAMENTO P" +
                    "\ninner join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = P.ID_REGEMPENHO" +
                    "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO" +
                    "\ninner join CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA and FH.ID_ORGAO = E.ID_ORGAO and FH.ID_EXERCICIO = E.ID_EXERCICIO" +                        
                    "\nWHERE E.ID_EXERCICIO = " + Global.exercicio +
                    "\nAND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                    "\nAND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') " +
                    "\nAND E.ID_FORNECEDOR = " + id_fornecedor + where_sql + condicao;
        }
        // In supplier mode the query built above is thrown away. The sum instead filters on
        // E.ID_EMPENHO using the second argument, which holds the commitment number in that
        // listing, and id_despesa is not used.
        if (porFornecedores)
        {
            if (!pagto)
            {
                sql = "SELECT SUM(E.VALOR)" +
                        "\nFROM CONTABIL_EMPENHO E" +
                        "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO" +
                        "\ninner join CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA and FH.ID_ORGAO = E.ID_ORGAO and FH.ID_EXERCICIO = E.ID_EXERCICIO" +                    
                        "\nWHERE E.ID_EXERCICIO = " + Global.exercicio +
                        "\nAND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                        "\nAND E.TIPO_DESPESA IN ('EMO', 'EOA') " +
                        "\nAND E.ID_EMPENHO = " + id_fornecedor +
                        "\nand E.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd()) + condicao;
            } else
            {
                sql = "SELECT SUM(P.VALOR)" +
                        "\nFROM CONTABIL_PAGAMENTO P" +
                        "\ninner join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = P.ID_REGEMPENHO" +
                        "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO" +
                        "\ninner join CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA and FH.ID_ORGAO = E.ID_ORGAO and FH.ID_EXERCICIO = E.ID_EXERCICIO" +                    
                        "\nWHERE E.ID_EXERCICIO = " + Global.exercicio +
                        "\nAND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                        "\nAND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') " +
                        "\nAND E.ID_EMPENHO = " + id_fornecedor +
                        "\nand P.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd()) + condicao;
            }
        }
        // SUM without GROUP BY always yields one row, so index 0 exists even when nothing matches;
        // the value is then SQL NULL.
        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Applies the same filters as getEmpenhado, but with no modality condition (condicao stays
     * empty). It returns the "id name" text of a modality found among the matching commitments.
     */
    public String getModalidade(String id, String id_fornecedor)
    {
        String condicao = "";
        String where_sql = "";
        String sql = "";
        if (!elemento && fornecedor.equals(""))
        {
            if (!pagto)
            {
                where_sql = "\nand fh.ID_APLICACAO = " + Util.quotarStr(id) +
                        "\nand E.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
            } else
            {
                where_sql = "\nand fh.ID_APLICACAO = " + id +
                        "\nand P.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
            }
        } else
        {
            if (!pagto)
            {
                where_sql = "\nand D.ID_REGDESPESA = " + id +
                        "\nand E.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
            } else
            {
                where_sql = "\nand D.ID_REGDESPESA = " + id +
                        "\nand P.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
            }
        }
        if (!pagto)
        {
            // This commitment variant has no "first 1", so every matching row is fetched and the
            // first one is used. With no ORDER BY, the database decides which modality comes first
            // when there are several.
            sql = "SELECT L.ID_MODALIDADE||' '||L.NOME" +
                    "\nFROM CONTABIL_EMPENHO E" +
                    "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO" +
                    "\ninner join CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA and FH.ID_ORGAO = E.ID_ORGAO and FH.ID_EXERCICIO = E.ID_EXERCICIO" +                     
                    "\nleft join LICITACAO_MODALIDADE L ON E.ID_MODALIDADE=L.ID_MODALIDADE" +
                    "\nWHERE E.ID_EXERCICIO = " + Global.exercicio +
                    "\nAND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                    "\nAND E.TIPO_DESPESA IN ('EMO') " +
                    "\nAND E.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd()) +
                    "\nAND E.ID_FORNECEDOR = " + id_fornecedor + where_sql + condicao;
        } else
        {
            // In standard SQL, concatenating with NULL yields NULL, so a commitment whose left
            // join finds no modality returns a null value here.
            sql = "SELECT first 1 L.ID_MODALIDADE||' '||L.NOME" +
                    "\nFROM CONTABIL_PAGAMENTO P" +
                    "\ninner join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = P.ID_REGEMPENHO" +
                    "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO" +
                    "\ninner join CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA and FH.ID_ORGAO = E.ID_ORGAO and FH.ID_EXERCICIO = E.ID_EXERCICIO" +                      
                    "\nleft join LICITACAO_MODALIDADE L ON E.ID_MODALIDADE=L.ID_MODALIDADE" +
                    "\nWHERE E.ID_EXERCICIO = " + Global.exercicio +
                    "\nAND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                    "\nAND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') " +
                    "\nAND E.ID_FORNECEDOR = " + id_fornecedor + where_sql + condicao;
        }
        if (porFornecedores)
        {
            if (!pagto)
            {
                // In supplier mode the search is narrowed to one commitment number and restricted
                // to a single row with "first 1".
                sql = "SELECT first 1 L.ID_MODALIDADE||' '||L.NOME" +
                        "\nFROM CONTABIL_EMPENHO E" +
                        "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO" +
                        "\ninner join CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA and FH.ID_ORGAO = E.ID_ORGAO and FH.ID_EXERCICIO = E.ID_EXERCICIO" +                        
                        "\nleft join LICITACAO_MODALIDADE L ON E.ID_MODALIDADE=L.ID_MODALIDADE" +
                        "\nWHERE E.ID_EXERCICIO = " + Global.exercicio +
                        "\nAND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                        "\nAND E.TIPO_DESPESA IN ('EMO') " +
                        "\nAND E.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd()) +
                        "\nAND E.ID_EMPENHO = " + id_fornecedor + condicao;
            } else
            {
                sql = "SELECT first 1 L.ID_MODALIDADE||' '||L.NOME" +
                        "\nFROM CONTABIL_PAGAMENTO P" +
                        "\ninner join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = P.ID_REGEMPENHO" +
                        "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO" +
                        "\ninner join CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA and FH.ID_ORGAO = E.ID_ORGAO and FH.ID_EXERCICIO = E.ID_EXERCICIO" +                        
                        "\nleft join LICITACAO_MODALIDADE L ON E.ID_MODALIDADE=L.ID_MODALIDADE" +
                        "\nWHERE E.ID_EXERCICIO = " + Global.exercicio +
                        "\nAND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                        "\nAND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') " +
                        "\nAND P.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd()) +
                        "\nAND E.ID_EMPENHO = " + id_fornecedor + condicao;
            }
        }
        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairStr(lin[0]);
    }

    /**
     * One report row, read by JRBeanCollectionDataSource through its getters, so the property
     * names must match the field names in both templates. As a non-static inner class, it can only
     * be created with an RptAnexoXXIIIF instance, as in getRelatorio.
     */
    public class Tabela
    {
        private String fornecedor;
        private String subelemento;
        private String modalidade;
        /**
         * data and empenho are set only in supplier mode; in every other listing they stay null.
         */
        private String data;
        private String empenho;
        /**
         * val1 holds the amount for modalities other than 5 and 9, val2 holds the amount for 5 and
         * 9, and val3 is their sum.
         */
        private double val1;
        private double val2;
        private double val3;

        public String getFornecedor()
        {
            return fornecedor;
        }

        public void setFornecedor(String fornecedor)
        {
            this.fornecedor = fornecedor;
        }

        public String getSubelemento()
        {
            return subelemento;
        }

        public void setSubelemento(String subelemento)
        {
            this.subelemento = subelemento;
        }

        public double getVal1()
        {
            return val1;
        }

        public void setVal1(double val1)
        {
            this.val1 = val1;
        }

        public double getVal2()
        {
            return val2;
        }

        public void setVal2(double val2)
        {
            this.val2 = val2;
        }

        public double getVal3()
        {
            return val3;
        }

        public void setVal3(double val3)
        {
            this.val3 = val3;
        }

        public String getModalidade()
        {
            return modalidade;
        }

        public void setModalidade(String modalidade)
        {
            this.modalidade = modalidade;
        }

        public String getData()
        {
            return data;
        }

        public void setData(String data)
        {
            this.data = data;
        }

        public String getEmpenho()
        {
            return empenho;
        }

        public void setEmpenho(String empenho)
        {
            this.empenho = empenho;
        }
    }
}
