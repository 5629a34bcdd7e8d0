/*
 * A search screen for annulments of leftover payables: rows of CONTABIL_EMPENHO typed SRA or ERA
 * for the current organ and for exercises before the current one, each joined back to its original
 * EMR or SER record for display. Inserting or altering hides the grid and shows an
 * EmpenhoRestoAnulaCad form, whose callback removes the form, shows the grid and reloads it.
 * Deletion is allowed for any key by remover, while antesRemover does the cleanup deletes and
 * throws to stop the removal. A menu panel is attached as submenu with a callback that reloads
 * this grid, and closing the screen fires the callback given to the constructor.
 */
package contabil.empenho;

import componente.Acesso;
import componente.Callback;
import componente.Util;

import comum.Funcao;
import comum.modelo.FrmPrincipal;

import contabil.Global;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;

import java.util.Vector;

import javax.swing.JOptionPane;

public class EmpenhoRestoAnula extends ModeloAbstratoBusca{

    /**
     * Fired by aoFechar when the screen closes; it may be null, which aoFechar checks.
     */
    private final Callback callback;
    private final Acesso acesso;
    private final EmpenhoRestoAnulaMnu menu;

    public EmpenhoRestoAnula(Acesso acesso, Callback callback, FrmPrincipal principal) {
        super(acesso, "ANULAÇÃO DE RESTOS A PAGAR");
        this.acesso = acesso;
        this.callback = callback;
 
        // The menu gets a callback that reloads this grid, so menu actions can refresh the listed
        // rows.
        menu = new EmpenhoRestoAnulaMnu(acesso, new Callback(){
            public void acao() {preencherGrid();}}, principal);
        
        super.addSubmenu(menu);
        // Loaded once after the submenu is attached, so the grid has rows as soon as the screen
        // opens.
        preencherGrid();
    }

    protected String condicoesSqlGrid() {
        // The organ id is quoted as a string, while the exercise is compared unquoted as a number,
        // so only annulments from earlier exercises are listed and those of the current one are
        // left out.
        return "A.TIPO_DESPESA IN ('SRA', 'ERA') AND A.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+" AND A.ID_EXERCICIO < "+Global.exercicio;
    }
    double vl_anterior = 0;
    String id_ficha_anterior;
    String data_anterior;
    protected void inserir() {
        // A null key opens the form for a new record; alterar passes the selected key instead.
        final EmpenhoRestoAnulaCad cad = new EmpenhoRestoAnulaCad(acesso, null);
        cad.setCallback(new Callback() {
            public void acao() {
                remove(cad);
                exibirGrid(true);
                preencherGrid();
            };
        });
        // The grid is hidden before the form is added, so only the form shows until its callback
        // brings the grid back.
        exibirGrid(false);
        add(cad);
        cad.setVisible(true);
        cad.requestFocus();
    }

    protected void alterar() {
        // getChaveSelecao returns null when no row is selected, which leads to the warning instead
        // of opening the form.
        String[] chave = getChaveSelecao();
        if (chave == null){
            JOptionPane.showMessageDialog(this, "Selecione um item!","Atenção",JOptionPane.WARNING_MESSAGE);
        }else{
            final EmpenhoRestoAnulaCad cad = new EmpenhoRestoAnulaCad(acesso, chave);
            cad.setCallback(new Callback() {
                public void acao() {
                    remove(cad);
                    exibirGrid(true);
                    preencherGrid();
                };
            });
            exibirGrid(false);
            add(cad);
            cad.setVisible(true);
            cad.requestFocus();
        }
    }
    
    protected String getTabela() {
        return "CONTABIL_EMPENHO";
    }

    protected String[] getGridColunas() {
        return new String[]{"Data","Empenho","Número","Despesa","Recurso","Fornecedor","Valor","Id."};
    }

    protected String getGridSql() {
        // E is the original EMR or SER record with the same empenho, organ, exercise and number as
        // the annulment A. The value's sign is flipped for display, so a stored -150.00 shows as
        // 150.00, and number 0 shows as '-'. Rows without a matching ficha or despesa drop out
        // through the inner joins, while the left join keeps rows with no supplier.
        return "SELECT A.DATA, A.ID_EMPENHO, case E.NUMERO when 0 then '-' else E.NUMERO end, D.NOME, FD.ID_RECURSO, F.NOME, (A.VALOR * -1) AS VALOR, A.ID_REGEMPENHO FROM CONTABIL_EMPENHO A\n" +
                "INNER JOIN CONTABIL_EMPENHO E ON E.ID_EMPENHO = A.ID_EMPENHO AND E.ID_ORGAO = A.ID_ORGAO AND E.ID_EXERCICIO = A.ID_EXERCICIO AND E.NUMERO = A.NUMERO AND (E.TIPO_DESPESA = 'EMR' OR E.TIPO_DESPESA = 'SER')\n" +
                "LEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n" +
                "INNER JOIN CONTABIL_FICHA_DESPESA FD ON FD.ID_FICHA = E.ID_FICHA AND FD.ID_ORGAO = E.ID_ORGAO AND FD.ID_EXERCICIO = E.ID_EXERCICIO\n" +
                "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FD.ID_REGDESPESA";
    }

    protected String[] getGridColunasExtras() {
        return null;
    }

    protected int[] getGridColunasTamanho() {
        // One width per grid column, in the same order as getGridColunas.
        return new int[]{120,100,100,100,100,350,150,100};
    }

    protected String[] getFiltrarNomes() {
        return getGridColunas();
    }

    protected String[] getFiltrarCampos() {
        // Filter fields line up by position with the grid column names reused by getFiltrarNomes,
        // so the Despesa filter uses D.ID_DESPESA and not the shown name.
        return new String[]{"A.DATA","A.ID_EMPENHO","A.NUMERO","D.ID_DESPESA","FD.ID_RECURSO","F.NOME","A.VALOR","A.ID_REGEMPENHO"};
    }

    protected int[] getFiltrarTipo() {
        // One type code per filter field, in the same order as getFiltrarCampos.
        return new int[]{91,4,4,12,12,12,2,4};
    }

    protected String[] getOrdenarNomes() {
        return getFiltrarNomes();
    }

    protected String[] getOrdenarCampos() {
        // The first ordering sorts by date, newest first, then by empenho id.
        return new String[]{"A.DATA desc, A.ID_EMPENHO","A.ID_EMPENHO","A.NUMERO","D.ID_DESPESA","FD.ID_RECURSO","F.NOME","A.VALOR","A.ID_REGEMPENHO"};
    }

    protected String[] getChavePrimaria() {
        // The key is ID_REGEMPENHO, the last grid column, and chave[0] is later concatenated
        // straight into the cleanup SQL.
        return new String[]{"ID_REGEMPENHO"};
    }
    
    protected boolean remover(String[] chave) {
        // Returns true for every key, so this method never vetoes the removal; the checks that can
        // stop it are in antesRemover, which throws.
        return true; // Forcando permitir a exclusao do registro
    }
    
    protected void aoFechar() {
        if (callback != null){
            callback.acao();
        }
    }
    
    /**
     * Runs before the row is deleted. If the month is closed it throws, so nothing is removed.
     * Any failed statement throws, which stops the removal with the database message
     * attached.
     */
    protected void antesRemover(String[] chave) {
        if (mesEncerrado()){throw new RuntimeException("Mês encerrado!");}
        // When the selected record is an SER with SRA annulments, those SRA rows are deleted,
        // matched by empenho, number, organ and exercise. isAnulado also shows a warning dialog
        // first, but the delete still goes ahead.
        if (isAnulado(chave)){
            // Removendo a anulação do sub-empenho
            String sql = "DELETE FROM CONTABIL_EMPENHO A \n"
                    + "WHERE EXISTS (SELECT 1 FROM CONTABIL_EMPENHO E WHERE E.ID_EMPENHO = A.ID_EMPENHO AND E.NUMERO = A.NUMERO AND E.ID_ORGAO = A.ID_ORGAO\n"
                    + "AND E.ID_EXERCICIO = A.ID_EXERCICIO AND E.TIPO_DESPESA = 'SER' AND E.ID_REGEMPENHO = " + chave[0] + ") AND A.TIPO_DESPESA = 'SRA' ";
            if (!acesso.executarSQLDireto(sql)){
                throw new RuntimeException("Falha ao excluir anulacao do sub-empenho. "+acesso.getUltimaMensagem());
            }
        }
        
        // isEmpenhoLiquidado rereads the grid selection rather than using chave, so the selection
        // must still be the row being removed. Retention rows are deleted first, then liquidation
        // rows, both keyed by the same ID_REGEMPENHO.
        if (isEmpenhoLiquidado()){
            // Removendo a retencao
            String sql = "DELETE FROM CONTABIL_RETENCAO \n" +
                    "WHERE ID_REGEMPENHO = "+chave[0];
            if (!acesso.executarSQLDireto(sql)){
                throw new RuntimeException("Falha ao excluir retenção: "+acesso.getUltimaMensagem());
            }
            // Removendo a liquidacao
            sql = "DELETE FROM CONTABIL_LIQUIDACAO \n" +
                    "WHERE ID_REGEMPENHO = "+chave[0];
            if (!acesso.executarSQLDireto(sql)){
                throw new RuntimeException("Falha ao excluir liquidação: "+acesso.getUltimaMensagem());
            }
        }
        
        // Excluir a anulacao da liquidacao de sub-empenho
        String sql = "select e.id_empenho, e.numero, e.id_exercicio\n"+
"from  CONTABIL_EMPENHO e\n"+
"where e.TIPO_DESPESA = 'SRA' and e.ID_REGEMPENHO = "+chave[0]; 
        // This returns a row only when the selected record itself is an SRA annulment; otherwise
        // the block is skipped.
        Vector v = acesso.getMatrizPura(sql);
        if (v.size() > 0){
            int id_empenho = Util.extrairInteiro(((Object[])v.get(0))[0]);
            int numero = Util.extrairInteiro(((Object[])v.get(0))[1]);
            int exercicio = Util.extrairInteiro(((Object[])v.get(0))[2]);
            // Skips the delete when the extracted empenho id is not positive.
            if (id_empenho > 0){
                // Removes the annulled liquidations (ANULACAO = 'S') of the SER record matching
                // the SRA's empenho, number and exercise in the current organ. The subquery is
                // compared with =, so more than one matching SER makes the statement fail, which
                // throws below.
                sql = "delete from CONTABIL_LIQUIDACAO l \n\n"+
"where l.ANULACAO = 'S' and l.ID_REGEMPENHO = (select e.ID_REGEMPENHO from CONTABIL_EMPENHO e where e.ID_EMPENHO = "+id_empenho+"\n"+
"and e.numero = "+numero+" and e.id_exercicio = "+ exercicio+" and e.id_orgao = "+Util.quotarStr(Global.Orgao.id)+" and e.tipo_despesa = 'SER') ";
                if (!acesso.executarSQLDireto(sql)){
                    throw new RuntimeException("Não foi possível excluir a liquidação automaticamente, favor excluir manualmente: "+acesso.getUltimaMensagem());
                }
            }
        }
    }
    
    /**
     * COUNT(*) always yields one row, so v.get(0) exists; any nonzero count means the selected
     * record has liquidations.
     */
    private boolean isEmpenhoLiquidado(){
        String[] chave = getChaveSelecao();
        String sql = "SELECT COUNT(*) AS QTDE FROM CONTABIL_LIQUIDACAO WHERE ID_REGEMPENHO = " + chave[0] ;
        Vector v = acesso.getMatrizPura(sql);
        return Util.extrairInteiro(((Object[])v.get(0))[0]) != 0;
    }
    
    /**
     * The WHERE test on E.ID_REGEMPENHO turns the left join into an inner one. The count is the
     * number of SRA rows sharing keys with the SER whose id is chave[0], so a key that is not an
     * SER gives 0.
     */
    private boolean isAnulado(String[] chave){
        // Verificando se o empenho é anulado
        String sql = "SELECT COUNT(*) FROM CONTABIL_EMPENHO A\n"+
"LEFT JOIN CONTABIL_EMPENHO E ON E.ID_EMPENHO = A.ID_EMPENHO AND E.NUMERO = A.NUMERO AND E.ID_ORGAO = A.ID_ORGAO AND E.ID_EXERCICIO = A.ID_EXERCICIO AND E.TIPO_DESPESA = 'SER'\n"+
"WHERE E.ID_REGEMPENHO = "+chave[0]+" AND A.TIPO_DESPESA = 'SRA'";
        boolean anulado = Util.extrairInteiro(acesso.getMatrizPura(sql).get(0)[0]) != 0;
        if (anulado){
            JOptionPane.showMessageDialog(this, "Este sub-empenho possui anulação!", "Atenção", JOptionPane.WARNING_MESSAGE);
        }
        return anulado;
    }
    
    private boolean mesEncerrado(){
        // Checks the current organ, exercise and competence month, showing the warning itself
        // before antesRemover throws.
        if (Funcao.mesEncerradoContabil(acesso, Global.Orgao.id, Global.exercicio, Global.Competencia.mes)){
            JOptionPane.showMessageDialog(null, "Mês encerrado!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return true;
        }
        return false;
    }
}
