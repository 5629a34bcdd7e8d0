/*
 * Lists cash movements from CONTABIL_MOVIMENTO_BANCO in a searchable grid. It is limited to
 * accounts flagged as cash and to the current organ, exercise and competence month. The base
 * search class builds the grid from the SQL, column, filter and order settings returned here.
 * Insert and edit replace the grid with an embedded MovimentoBancarioCad; when that form's
 * callback fires, the grid and menu are restored and refilled. After every fill, the species code
 * in column 2 is replaced by a readable word.
 */
package contabil;

import componente.Acesso;
import componente.Callback;
import componente.Util;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.modelo.tabela.EddyTableModel;

import java.sql.Types;
import java.util.List;

import javax.swing.JOptionPane;

public class MovimentoCaixa extends ModeloAbstratoBusca {

    private Callback callback;
    private Acesso acesso;

    public MovimentoCaixa(Acesso acesso, Callback callback) {
        super(acesso, "Movimento Caixa");
        super.lblIncluir.setVisible(false);
        super.setExibirItensParcialmente(true);

        this.acesso = acesso;
        this.callback = callback;

        // Runs over the loaded rows. Column 2 is M.ESPECIE; "D" becomes DEPÓSITO and any other
        // value becomes RETIRADA, and each rewritten cell is signalled to the table.
        this.setCalcularGrid(new CalcularGrid() {

            @Override
            public void calcular(EddyTableModel eddyModel, List chaves) {
                eddyModel.fireTableDataChanged();
                for (int i = 0; i < eddyModel.getRowCount(); i++) {
                    if (eddyModel.getValueAt(i, 2).toString().equals("D")) {
                        eddyModel.setValueAt("DEPÓSITO", i, 2);
                    } else {
                        eddyModel.setValueAt("RETIRADA", i, 2);
                    }
                    eddyModel.fireTableCellUpdated(i, 2);
                }
            }
        });
        // The grid is filled only after the calculator is installed, so even the first load shows
        // the words instead of the codes.
        preencherGrid();
    }

    @Override
    protected String condicoesSqlGrid() {
        // The organ id is quoted, while the exercise and month are inserted as bare numbers. The
        // month is matched against EXTRACT(MONTH) of the movement date; for example, month 3 keeps
        // only movements dated in March of the current exercise.
        return "C.CAIXA = 'S'"
                + " AND M.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND M.ID_EXERCICIO = " + Global.exercicio
                + " AND EXTRACT(MONTH FROM M.DATA) = " + Global.Competencia.mes;
    }

    @Override
    protected String getOrderGroupBy() {
        return null;
    }

    @Override
    protected void inserir() {
        // Opens a blank movement form (null key) in place of the grid. When that form calls its
        // callback, it is removed, the grid and menu come back, and the rows are reloaded so the
        // new movement shows.
        final MovimentoCaixa self = this;
        final MovimentoBancarioCad cad = new MovimentoBancarioCad(self.acesso, null);
        cad.setCallback(new Callback() {

            @Override
            public void acao() {
                self.remove(cad);
                self.exibirGrid(true);
                self.exibirMenuPadrao(true);
                self.preencherGrid();
            }
        });
        cad.setDescricao("Movimento Caixa");
        exibirMenuPadrao(false);
        self.exibirGrid(false);
        self.add(cad);
        cad.setVisible(true);
        cad.requestFocus();
    }

    @Override
    protected void alterar() {
        String[] chave = getChaveSelecao();

        // getChaveSelecao() gives null when no row is selected; that case only shows a warning and
        // opens no form.
        if (chave == null) {
            JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
        } else {
            final MovimentoCaixa self = this;
            final MovimentoBancarioCad cad = new MovimentoBancarioCad(self.acesso, chave);
            cad.setCallback(new Callback() {

                @Override
                public void acao() {
                    self.remove(cad);
                    self.exibirGrid(true);
                    self.exibirMenuPadrao(true);
                    self.preencherGrid();
                }
            });
            cad.setDescricao("Movimento Caixa");
            exibirMenuPadrao(false);
            self.exibirGrid(false);
            self.add(cad);
            cad.setVisible(true);
            cad.requestFocus();
        }
    }

    @Override
    protected String getTabela() {
        return "CONTABIL_MOVIMENTO_BANCO";
    }

    @Override
    protected String[] getGridColunas() {
        return new String[]{"Data", "Conta caixa", "Espécie", "Valor"};
    }

    @Override
    protected String getGridSql() {
        // Selects seven columns, but getGridColunas() names only the first four. The account text
        // joins id, name and number, and COALESCE keeps a null number from making the whole text
        // null.
        return "SELECT M.DATA, C.ID_CONTA||' - '||C.NOME||' '||COALESCE(C.NUMERO, ''), M.ESPECIE, M.VALOR, M.ID_REGBANCO, M.ID_EXERCICIO, M.ID_ORGAO\n"
                + "FROM CONTABIL_MOVIMENTO_BANCO M\n"
                + "INNER JOIN CONTABIL_CONTA C ON C.ID_CONTA = M.ID_CONTA AND C.ID_ORGAO = M.ID_ORGAO\n";
    }

    @Override
    protected String[] getGridColunasExtras() {
        return null;
    }

    @Override
    protected int[] getGridColunasTamanho() {
        // Widths, in pixels, for the four visible columns, in the same order.
        return new int[]{100, 550, 150, 120};
    }

    @Override
    protected String[] getFiltrarNomes() {
        return getGridColunas();
    }

    @Override
    protected String[] getFiltrarCampos() {
        // Matched by position with the names in getGridColunas() and the SQL types in
        // getFiltrarTipo(). "Conta caixa" filters on the account id only.
        return new String[]{"M.DATA", "C.ID_CONTA", "M.ESPECIE", "M.VALOR"};
    }

    @Override
    protected int[] getFiltrarTipo() {
        return new int[]{Types.DATE, Types.INTEGER, Types.VARCHAR, Types.NUMERIC};
    }

    @Override
    protected String[] getOrdenarNomes() {
        return this.getFiltrarNomes();
    }

    @Override
    protected String[] getOrdenarCampos() {
        // The date option sorts the newest movements first.
        return new String[]{"M.DATA DESC", "C.ID_CONTA", "M.ESPECIE", "M.VALOR"};
    }

    @Override
    protected String[] getChavePrimaria() {
        return new String[]{"ID_REGBANCO"};
    }

    @Override
    protected boolean remover(String[] chave) {
        return true;
    }

    @Override
    protected void aoFechar() {
        if (callback != null) {
            callback.acao();
        }
    }
}
