/*
 * Finds diary entries on the chosen organs, exercise, month and accounts whose creditor
 * identification cannot be built, and shows them grouped in a modal tabbed dialog. The constructor
 * installs an action that shows an indeterminate progress window and starts a second thread. That
 * thread runs one query, tries to build a CredorFornecedor_ for each row and sorts every failing
 * row into one of five sets. It then closes the progress window and hands the sets to
 * exibirProblemas, which opens one listing tab per non-empty set, each narrowed to the collected
 * ids by an overridden SQL condition.
 */
package syriria.contascorrentes;

import syriria.cadastroscontabeis.xml.CNPJ_;
import syriria.cadastroscontabeis.xml.CPF_;
import syriria.cadastroscontabeis.xml.IdentificacaoEspecial_;
import syriria.cadastroscontabeis.xml.IdentificacaoInscricaoGenerica_;
import syriria.contascorrentes.xml.CredorFornecedor_;

import componente.Acesso;

import comum.cadastro.fornecedor.Fornecedor;

import contabil.Global;
import contabil.Variacao;
import contabil.abertura.AberturaExercicio;
import contabil.receita.LanctoReceita;
import contabil.receita.LanctoReceitaExtra;

import eddydata.modelo.janela.ProgressoIndeterminado;
import eddydata.sql.Conjunto;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;

public class SolucaoFornecedor extends Solucao
{
    private Acesso acesso;
    /**
     * Only this single month is scanned, through D.MES = mes, with no accumulated range.
     */
    private int mes;   
    private String descricao;
    /**
     * Both Conjunto fields are concatenated straight after "in" in the query, so their string
     * forms must be valid SQL lists.
     */
    private Conjunto orgaos;
    private int id_exercicio;
    private Conjunto contasContabeis;

    public SolucaoFornecedor(Acesso acesso, String descricao, int mes, Conjunto orgaos, int id_exercicio, Conjunto contasContabeis)
    {
        super(descricao, null);
        this.acesso = acesso;
        this.mes = mes;
        this.descricao = descricao;
        this.orgaos = orgaos;
        this.id_exercicio = id_exercicio;
        this.contasContabeis = contasContabeis;
        // Nothing is queried at construction; each firing of this action repeats the whole scan
        // with the values stored above.
        setAction(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // The progress window is shown on the calling thread before the query thread
                // starts, and that thread closes it when sorting ends.
                ProgressoIndeterminado p = new ProgressoIndeterminado((Frame) null, "Gerando relação de itens errados. Aguarde...");
                p.exibir();                                            
              
                // The query runs off the calling thread so the action returns at once; the dialog
                // is later built from this same thread.
                Thread t = new Thread()
                {
                    public void run()
                    {                        

                        // The inner join on ID_CREDORA or ID_DEVEDORA keeps an entry if either
                        // side's account is listed, and the left join keeps entries with no
                        // matching supplier, leaving the F columns null. Because distinct covers
                        // only these five columns, several diary lines of one launch collapse into
                        // a single row.
                        String sql = "select distinct\n" +
                                     "F.CPF_CNPJ,\n" +
                                     "F.ID_TIPO,\n" +
                                     "F.ID_FORNECEDOR\n" +
                                     ",D.TIPO,\n" +
                                     "D.ID_LANCTO\n" +
                                     "from CONTABIL_DIARIO D\n" +
                                     "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = D.ID_CREDORA or P.ID_REGPLANO = D.ID_DEVEDORA\n" +
                                     "left join FORNECEDOR F on F.ID_FORNECEDOR = D.ID_FORNECEDOR and F.ID_ORGAO = D.ID_ORGAO\n"+
                                     "where D.ID_ORGAO in "+orgaos+" and D.ID_EXERCICIO = "+id_exercicio+" and P.ID_PLANO in "+contasContabeis+" and D.MES = "+mes;

                        // Each row holds, in order, 0 CPF_CNPJ, 1 ID_TIPO, 2 ID_FORNECEDOR, 3 TIPO
                        // and 4 ID_LANCTO.
                        Vector<Object[]> v = acesso.getVector(sql);

                        // One set holds supplier ids with bad registration data; the other four
                        // hold launch ids of REO, REE, ABE and VAR entries that lack a supplier.
                        Conjunto fornecedores = new Conjunto(),
                        reo = new Conjunto(),
                        ree = new Conjunto(),
                        abe = new Conjunto(),
                        var = new Conjunto();

                        for(Object obj[] : v)
                        {
                            String cpf_cnpj = (String)obj[0];

                            try
                            {
                                // lançamentos sem fornecedor trazem ID_TIPO nulo e caem no catch
                                int tipo = (Integer)obj[1];
                                // The object is built only to test the data and is not kept, so a
                                // row that passes this block is silently ignored.
                                CredorFornecedor_ cf = new CredorFornecedor_();
                                
                                // An exception from any of these constructors or setters sends the
                                // row to the catch, exactly as a null tipo does.
                                switch(tipo)
                                {
                                    case 1: cf.getCredor().setCNPJ(new CNPJ_(cpf_cnpj)); break;
                                    case 2: cf.getCredor().setCPF(new CPF_(cpf_cnpj)); break;
                                    case 3: cf.getCredor().setIdentificacaoEspecial(new IdentificacaoEspecial_(cpf_cnpj));; break;
                                    default: cf.getCredor().setInscricaoGenerica(new IdentificacaoInscricaoGenerica_(tipo, cpf_cnpj));
                                }
                            }
                            catch(Exception ex)
                            {
                                // The order matters here. A row with a supplier id is charged to
                                // that supplier's registration, whatever its TIPO. Only
                                // supplier-less rows are sorted by TIPO. String.valueOf turns a
                                // null TIPO into "null", which matches none of the four values, so
                                // such rows and rows of any other TIPO are dropped.
                                if(obj[2] != null)
                                {fornecedores.addElemento(obj[2].toString());}
                                else if(String.valueOf(obj[3]).equals("REO"))
                                {reo.addElemento(String.valueOf(obj[4]));}
                                else if(String.valueOf(obj[3]).equals("REE"))
                                {ree.addElemento(String.valueOf(obj[4]));}
                                else if(String.valueOf(obj[3]).equals("ABE"))
                                {abe.addElemento(String.valueOf(obj[4]));}
                                else if(String.valueOf(obj[3]).equals("VAR"))
                                {var.addElemento(String.valueOf(obj[4]));}
                            }
                        }

                        // The window must close before the dialog opens, because the modal dialog
                        // blocks this thread until it is closed.
                        p.fechar();

                        exibirProblemas(fornecedores, reo, ree, var, abe);
                    }
                };

                t.start();
            }
        });
    }

    /**
     * Builds a 700x650 modal dialog holding one tab per non-empty set. When all five sets are
     * empty, the dialog still opens, with no tabs.
     */
    private void exibirProblemas(final Conjunto fornecedores, final Conjunto receitasOrcamentarias, final Conjunto receitasExtras, final Conjunto variacoes, final Conjunto aberturas)
    {
        JDialog dlg = new JDialog();
        dlg.setModal(true);
        dlg.setTitle(descricao);
        dlg.setSize(700,650);
        //Centraliza o frame.
        Dimension dimension = dlg.getToolkit().getScreenSize();
        // For example, on a 1920x1080 screen, x = (1920 - 700) / 2 = 610 and y = (1080 - 650) / 2
        // = 215.
        int x = (int) (dimension.getWidth() - dlg.getSize().getWidth())/2;
        int  y = (int) (dimension.getHeight() - dlg.getSize().getHeight()) /2;
        dlg.setLocation(x,y);           

        JTabbedPane tabs = new JTabbedPane();

        if(fornecedores.size() != 0)
        {
            final Conjunto fornecedores_ = fornecedores;
            
            // The supplier listing opens for the current global organ and competence, and
            // condicoesSqlGrid narrows its grid to the collected ids, using the set's string form
            // as the IN list.
            Fornecedor lstFornecedores = new Fornecedor(null, acesso, Global.Orgao.id, Global.Competencia.getValue())
            {
                protected String condicoesSqlGrid(){return "ID_FORNECEDOR in "+fornecedores_;}
            };
            lstFornecedores.exibirMenuEsquerdo(false);

            // Including and deleting are hidden in this tab.
            lstFornecedores.lblIncluir.setVisible(false);
            lstFornecedores.lblExcluir.setVisible(false);

            // Replaces the exit label's first mouse listener with one that disposes the whole
            // dialog. Indexing [0] requires the label to already have at least one listener.
            lstFornecedores.lblSair.removeMouseListener(lstFornecedores.lblSair.getMouseListeners()[0]);
            lstFornecedores.lblSair.addMouseListener(new MouseAdapter()
	    {
		public void mouseClicked(MouseEvent evt)
		{
		    dlg.dispose();
		}
	    });

            tabs.add(lstFornecedores, "Inconsistências no cadastro");
        }

        if(receitasOrcamentarias.size() != 0)
        {
            final Conjunto receitasOrcamentarias_ = receitasOrcamentarias;

            LanctoReceita lstReceitasOrcamentarias = new LanctoReceita(acesso, null)
            {
                // The TIPO filter keeps these ids from matching launches of another type that
                // share the same ID_LANCTO.
                protected String condicoesSqlGrid(){return "ID_LANCTO in "+receitasOrcamentarias_+" and TIPO = 'REO'";}
            };
            lstReceitasOrcamentarias.exibirMenuEsquerdo(false);

            lstReceitasOrcamentarias.lblIncluir.setVisible(false);
            lstReceitasOrcamentarias.lblExcluir.setVisible(false);

            lstReceitasOrcamentarias.lblSair.removeMouseListener(lstReceitasOrcamentarias.lblSair.getMouseListeners()[0]);
            lstReceitasOrcamentarias.lblSair.addMouseListener(new MouseAdapter()
	    {
		public void mouseClicked(MouseEvent evt)
		{
		    dlg.dispose();
		}
	    });

            tabs.add(lstReceitasOrcamentarias, "Receitas orçamentárias sem fornecedor");
        }

        if(receitasExtras.size() != 0)
        {
            final Conjunto receitasExtras_ = receitasExtras;

            LanctoReceitaExtra lstReceitasExtras = new LanctoReceitaExtra(acesso, null)
            {
                // This tab follows the same pattern as the REO tab, but filters on TIPO 'REE'.
                protected String condicoesSqlGrid(){return "ID_LANCTO in "+receitasExtras_+" and TIPO = 'REE'";}
            };
            lstReceitasExtras.exibirMenuEsquerdo(false);

            lstReceitasExtras.lblIncluir.setVisible(false);
            lstReceitasExtras.lblExcluir.setVisible(false);

            lstReceitasExtras.lblSair.removeMouseListener(lstReceitasExtras.lblSair.getMouseListeners()[0]);
            lstReceitasExtras.lblSair.addMouseListener(new MouseAdapter()
	    {
		public void mouseClicked(MouseEvent evt)
		{
		    dlg.dispose();
		}
	    });

            tabs.add(lstReceitasExtras, "Receitas extras sem fornecedor");
        }

        if(variacoes.size() != 0)
        {
            final Conjunto variacoes_ = variacoes;

            Variacao lstVariacao = new Variacao(acesso, null)
            {
                // The ID_LANCTO values collected from VAR rows are matched here against
                // ID_VARIACAO.
                protected String condicoesSqlGrid(){return "ID_VARIACAO in "+variacoes_;}
            };
            lstVariacao.exibirMenuEsquerdo(false);

            lstVariacao.lblIncluir.setVisible(false);
            lstVariacao.lblExcluir.setVisible(false);

            lstVariacao.lblSair.removeMouseListener(lstVariacao.lblSair.getMouseListeners()[0]);
            lstVariacao.lblSair.addMouseListener(new MouseAdapter()
	    {
		public void mouseClicked(MouseEvent evt)
		{
		    dlg.dispose();
		}
	    });

            tabs.add(lstVariacao, "Variações patrimoniais sem fornecedor");
        }

        if(aberturas.size() != 0)
        {
            final Conjunto aberturas_ = aberturas;

            AberturaExercicio lstAbertura = new AberturaExercicio(null, acesso)
            {
                // The id_exercicio argument is not used; the ID_LANCTO values of ABE rows are
                // matched against ID_ABERTURA instead.
                protected String getCondicaoSql(int id_exercicio){return "ID_ABERTURA in "+aberturas_+" and TIPO_ABERTURA = 'ABE'";}
            };
            // This tab hides pnlBaixo instead of rewiring an exit label, so it offers no close
            // action inside the tab.
            lstAbertura.pnlBaixo.setVisible(false);

            tabs.add(lstAbertura, "Aberturas de exercício sem fornecedor");
        }

        dlg.setContentPane(tabs);
        // Because the dialog is modal, this call blocks the calling thread until the dialog is
        // disposed.
        dlg.setVisible(true);
    }
}
