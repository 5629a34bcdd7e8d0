/*
 * Browse screen for bank transfers stored in CONTABIL_TRANSF_BANCARIA, built on
 * ModeloAbstratoBusca by overriding the hooks that supply the table, grid SQL, columns, filters
 * and primary key. The grid shows only the current exercise and competence month, and only
 * transfers where the current organ is either the origin or the destination. Insert and edit hide
 * the grid and show a TransferenciaBancariaCad form in its place; the form's callback later
 * restores the grid and reloads it. Deletion relies on call order: antesRemover stores the
 * transfer's data in lancto, and aposRemover then uses that data to undo the accounting entries
 * once the row is gone.
 */
package contabil.transf;

import componente.Acesso;
import componente.Callback;
import componente.EddyDataSource;
import componente.Util;

import comum.Contabilizacao;
import comum.Funcao;

import contabil.Global;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;

import java.util.Vector;

import javax.swing.JOptionPane;

public class TransferenciaBancaria extends ModeloAbstratoBusca
{

    /**
     * Invoked from aoFechar when the screen closes; may be null.
     */
    private Callback callback;
    private Acesso acesso;
    /**
     * Filled by antesRemover and read by aposRemover, because the transfer row no longer exists by
     * the time aposRemover runs.
     */
    private Contabilizacao.LanctoEscriturar lancto;

    /**
     * Returns true, after showing a warning, when the current organ's competence month is closed
     * for the current exercise.
     */
    private boolean mesEncerrado()
    {
        if( Funcao.mesEncerradoContabil(acesso, Global.Orgao.id, Global.exercicio, Global.Competencia.mes) )
        {
            JOptionPane.showMessageDialog(null, "M\u00eas encerrado!", "Aten\u00e7\u00e3o", JOptionPane.WARNING_MESSAGE);
            return true;
        }    
        return false;
    }

    public TransferenciaBancaria(Acesso aAcesso, Callback aCallback)
    {
        super(aAcesso, "Transfer\u00eancia Banc\u00e1ria");
        acesso = aAcesso;
        callback = aCallback;
        // The submenu's callback parses the first key column of the selected row as an int, or
        // returns -1 when nothing is selected; a key that is not numeric makes parseInt throw.
        addSubmenu(new TransferenciaBancariaMnu(acesso, 1, new TransferenciaBancariaMnu.Callback()
        {
            @Override
            public int acao()
            {
                String[] c = getChaveSelecao();
                if (c != null)
                {
                    return Integer.parseInt(c[0]);
                }
                return -1;
            }
        }));

        preencherGrid();

    }

    @Override
    protected String condicoesSqlGrid()
    {
        // The organ id is quoted, while the exercise and month are concatenated as numbers; for
        // example, month 3 produces EXTRACT(MONTH FROM T.DATA) = 3.
        return "T.ID_EXERCICIO = " + Global.exercicio + " AND (T.ID_ORIGEM = " + Util.quotarStr(Global.Orgao.id) +
               " OR T.ID_DESTINO = " + Util.quotarStr(Global.Orgao.id) + ") AND EXTRACT(MONTH FROM T.DATA) = " + Global.Competencia.mes;
    }

    @Override
    protected String getOrderGroupBy()
    {
        return null;
    }

    @Override
    protected void inserir()
    {
        // Because of short-circuit evaluation, mesEncerrado runs only for logins other than the
        // two listed, so those two users get neither the warning nor the block.
        if( !Global.Usuario.login.equals("SUPERVISOR") && !Global.Usuario.login.equals("EDDYDATA") && mesEncerrado() )
        {
            return;
        }   
        final TransferenciaBancaria self = this;
        // A null key opens the form for a new record.
        final TransferenciaBancariaCad cad = new TransferenciaBancariaCad(acesso, null);
        // When the form finishes, it is removed, the grid and default menu are shown again, and
        // the grid is queried again so the changes appear.
        cad.setCallback(new Callback()
        {
            @Override
            public void acao()
            {
                self.remove(cad);
                self.exibirGrid(true);
                self.exibirMenuPadrao(true);
                preencherGrid();
            }
        });
        // The grid and menu are hidden before the form is added, so only the form is visible while
        // editing.
        exibirMenuPadrao(false);
        exibirGrid(false);
        add(cad);
        cad.setVisible(true);
        cad.requestFocus();
    }

    @Override
    protected void alterar()
    {
        if( !Global.Usuario.login.equals("SUPERVISOR") && !Global.Usuario.login.equals("EDDYDATA") && mesEncerrado() )
        {
            return;
        }   
        String[] chave = getChaveSelecao();
        if (chave == null)
        {
            JOptionPane.showMessageDialog(this, "Selecione um item!", "Aten\u00e7\u00e3o", JOptionPane.WARNING_MESSAGE);
        }
        else
        {
            final TransferenciaBancaria self = this;
            final TransferenciaBancariaCad cad = new TransferenciaBancariaCad(acesso, chave);
            cad.setCallback(new Callback()
            {
                @Override
                public void acao()
                {
                    self.remove(cad);
                    self.exibirGrid(true);
                    self.exibirMenuPadrao(true);
                    preencherGrid();
                }
            });
            exibirMenuPadrao(false);
            exibirGrid(false);
            add(cad);
            cad.setVisible(true);
            cad.requestFocus();
        }
    }

    @Override
    protected String getTabela()
    {
        return "CONTABIL_TRANSF_BANCARIA";
    }

    @Override
    protected String[] getGridColunas()
    {
        return new String[] { "N\u00ba Transf.", "Data", "Conta Origem", "Conta Destino", "Documento", "Valor" };
    }

    @Override
    protected String getGridSql()
    {
        // The first six selected columns line up with the six headings; an account with a null
        // NUMERO shows its name plus a trailing space instead of a null. The inner joins leave out
        // any transfer whose account has no CONTABIL_CONTA row for the matching organ.
        return "SELECT T.ID_TRANSFERE, T.DATA, O.NOME||' '|| COALESCE(O.NUMERO, ''), D.NOME||' '||COALESCE(D.NUMERO, ''), T.DOCUMENTO, T.VALOR, T.ID_TRANSFERE, T.ID_EXERCICIO, T.ID_ORGAO\n" +
               "FROM CONTABIL_TRANSF_BANCARIA T\n" +
               "INNER JOIN CONTABIL_CONTA O ON O.ID_CONTA = T.ID_CONTA_ORIGEM AND O.ID_ORGAO = T.ID_ORIGEM\n" +
               "INNER JOIN CONTABIL_CONTA D ON D.ID_CONTA = T.ID_CONTA_DESTINO AND D.ID_ORGAO = T.ID_DESTINO\n";
    }

    @Override
    protected String[] getGridColunasExtras()
    {
        return null;
    }

    @Override
    protected int[] getGridColunasTamanho()
    {
        return new int[] { 100, 100, 350, 350, 120, 120 };
    }

    @Override
    protected String[] getFiltrarNomes()
    {
        return getGridColunas();
    }

    @Override
    protected String[] getFiltrarCampos()
    {
        // Each entry lines up by position with the headings and with the type codes in
        // getFiltrarTipo; the same arrays are reused for ordering.
        return new String[] { "T.ID_TRANSFERE", "DATA", "ID_CONTA_ORIGEM", "ID_CONTA_DESTINO", "DOCUMENTO", "VALOR" };
    }

    @Override
    protected int[] getFiltrarTipo()
    {
        // java.sql.Types: INTEGER, DATE, VARCHAR, VARCHAR, VARCHAR, DOUBLE
        return new int[] { 4, 91, 12, 12, 12, 8 };
    }

    @Override
    protected String[] getOrdenarNomes()
    {
        return getFiltrarNomes();
    }

    @Override
    protected String[] getOrdenarCampos()
    {
        return getFiltrarCampos();
    }

    @Override
    protected String[] getChavePrimaria()
    {
        return new String[] { "ID_TRANSFERE" };
    }

    @Override
    protected boolean remover(String[] chave)
    {
        return true;
    }

    @Override
    protected void aoFechar()
    {
        if (callback != null)
        {
            callback.acao();
        }
    }

    /**
     * Returns the ID_REGPLANO of the first matching row for the account under the current organ
     * and exercise, or -1 when no row matches; any query failure is rethrown as a
     * RuntimeException.
     */
    private int getId_regplano(int id_conta)
    {
        String sql = "SELECT C.ID_REGPLANO FROM CONTABIL_CONTA_PLANO C \n" +
                     "WHERE C.ID_CONTA = " + id_conta + "\n" +
                     "AND C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                     "AND C.ID_EXERCICIO = " + Global.exercicio;
        try
        {
            EddyDataSource.Query qry = acesso.newQuery(sql);
            int id_regplano;
            if(qry.next()){             
               id_regplano = qry.getInt(1);
            }else{
               id_regplano = -1;
            }
            return id_regplano;
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void antesRemover(String[] chave)
    {
        // The key is concatenated into the SQL as-is, and v.get(0) requires the transfer to exist;
        // the indices of l follow the SELECT order, so l[6] is ID_TIPO, which is stored as the
        // event.
        String sql = "SELECT VALOR, DATA, ID_CONTA_DESTINO, ID_CONTA_ORIGEM, ID_ORIGEM, ID_DESTINO, ID_TIPO FROM CONTABIL_TRANSF_BANCARIA WHERE ID_TRANSFERE = " + chave[0];
        Vector v = acesso.getMatrizPura(sql);
        Object[] l = (Object[]) v.get(0);
        lancto = new Contabilizacao.LanctoEscriturar();
        lancto.id_lancto = Integer.parseInt(chave[0]);
        lancto.evento = Util.extrairStr(l[6]);
        lancto.tipo_evento = "TRB";
        lancto.valor = Util.extrairDouble(l[0]);
        lancto.data = Util.parseSqlToBrDate(l[1]);
        lancto.id_conta_destino = Util.extrairInteiro(l[2]);
        lancto.id_conta_origem = Util.extrairInteiro(l[3]);
        lancto.id_origem = Util.extrairStr(l[4]);
        lancto.id_destino = Util.extrairStr(l[5]);
        // Both plan ids are looked up with the current organ and exercise through getId_regplano,
        // and each becomes -1 when the account has no plan row.
        lancto.id_plano_destino = getId_regplano(lancto.id_conta_destino);
        lancto.id_plano_origem = getId_regplano(lancto.id_conta_origem);
        lancto.id_orgao = Global.Orgao.id;
        lancto.id_exercicio = Global.exercicio;
        
    }

    @Override
    protected void aposRemover(String[] chave)
    {
        try {
            // A failure while reversing the accounting is printed and shown as an error without
            // stopping the method, and the reminder below about deleting the bank movement appears
            // whether or not the reversal succeeded.
            Contabilizacao.escriturarTransferencia_remover(acesso, lancto);
        } catch (Exception e) {
            e.printStackTrace();
            Util.erro("Falha ao remover movimento banc\u00e1rio! Remova-os manualmente.", e.getMessage());
        }
        Util.mensagemAlerta("Ao apagar uma transf\u00earencia banc\u00e1ria \u00e9 necess\u00e1rio apagar o movimento banc\u00e1rio.\n Acesse o menu Movimento -> Movimento banc\u00e1rio");
    }
}
