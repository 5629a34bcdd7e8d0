package relatorio.reo;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyNumericField;
import componente.HotkeyPanel;
import componente.Util;

import comum.modelo.FrmPrincipal;

import contabil.Global;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.modelo.tabela.CorTabela;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Evolução da despesa de exercícios anteriores: por exercício e para o Global.Orgao, os valores
 * mensais de CONTABIL_EVOLUCAO_DESPESA, uma linha por subelemento de despesa com pessoal.
 * RptPessoalApuracao1 lê esta tabela quando Global.lancto_reo está ligado.
 */
public class EvolucaoDespesa extends HotkeyPanel {

    private static final String[] MESES = {"VL_JAN", "VL_FEV", "VL_MAR", "VL_ABR", "VL_MAI", "VL_JUN",
        "VL_JUL", "VL_AGO", "VL_SET", "VL_OUT", "VL_NOV", "VL_DEZ"};
    private static final String[] TITULOS = {"Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho",
        "Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro"};

    private FrmPrincipal principal;
    private Acesso acesso;
    /** A chave de cada linha é o ID_REGDESPESA, dentro do exercício e órgão da grade. */
    private String[] chave = {"ID_REGDESPESA"};
    private Vector chaveValor = new Vector();
    private EddyTableModel eddyModel;
    private JTable tblPrincipal;
    private EddyTableModel.Row linhaAntiga;
    private int posicaoEdicao = -1;
    private boolean mudando_valor = false;

    private JComboBox comboExercicio = new JComboBox();
    private JScrollPane scrlPlano = new JScrollPane();
    private JButton btnAlterar = new JButton("F4 - Alterar");
    private JButton btnSalvar = new JButton("F7 - Salvar");
    private JButton btnCancelar = new JButton("F8 - Cancelar");
    private JButton btnIncluir = new JButton("Incluir Anexo");
    private JButton btnFechar = new JButton("F12 - Fechar");

    @Override
    protected void eventoF4() {
        if (btnAlterar.isEnabled()) {
            alterar();
        }
    }

    @Override
    protected void eventoF7() {
        if (btnSalvar.isEnabled()) {
            salvar();
        }
    }

    @Override
    protected void eventoF8() {
        if (btnCancelar.isEnabled()) {
            cancelar();
        }
    }

    @Override
    protected void eventoF12() {
        fechar();
    }

    public EvolucaoDespesa(FrmPrincipal principal, Acesso a) {
        acesso = a;
        this.principal = principal;
        initComponents();
        iniciarTabela();
        preencherExercicio();
        mudando_valor = true;
        preencherGrid();
        if (!Global.administrador) {
            btnAlterar.setVisible(false);
            btnCancelar.setVisible(false);
            btnSalvar.setVisible(false);
        }
    }

    private void preencherGrid() {
        eddyModel.clearRows();
        String id_exercicio = comboExercicio.getSelectedIndex() != -1
                ? ((CampoValor) comboExercicio.getSelectedItem()).getId() : "NULL";
        String sql = "SELECT D.ID_DESPESA || ' - ' || D.NOME AS DESPESA, E.VL_JAN, E.VL_FEV, E.VL_MAR, E.VL_ABR, E.VL_MAI, E.VL_JUN,"
                + " E.VL_JUL, E.VL_AGO, E.VL_SET, E.VL_OUT, E.VL_NOV, E.VL_DEZ, E.ID_REGDESPESA"
                + "\nFROM CONTABIL_EVOLUCAO_DESPESA E"
                + "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_REGDESPESA"
                + " WHERE E.ID_EXERCICIO = " + id_exercicio
                + " AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " ORDER BY 1";
        chaveValor = new Vector();
        ModeloAbstratoBusca.preencherGrid(acesso, eddyModel, sql, chave, chaveValor);
        for (int i = 0; i < eddyModel.getRowCount(); i++) {
            for (int m = 1; m <= 12; m++) {
                eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getCellAt(i, m).getData()), i, m);
            }
        }
        eddyModel.fireTableDataChanged();
    }

    private void alterarStatus(boolean edicao) {
        btnAlterar.setEnabled(!edicao);
        btnSalvar.setEnabled(edicao);
        btnCancelar.setEnabled(edicao);
    }

    private void iniciarTabela() {
        alterarStatus(false);
        tblPrincipal = new JTable();
        tblPrincipal.setFont(new Font("Dialog", 1, 11));
        tblPrincipal.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        scrlPlano.setViewportView(tblPrincipal);
        eddyModel = new EddyTableModel();
        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn("Despesas");
        c.setAlign(2);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        for (String titulo : TITULOS) {
            c = new EddyTableModel.Column();
            c.setColumn(titulo);
            c.setAlign(4);
            c.setDataType(Types.NUMERIC);
            eddyModel.addColumn(c);
        }
        tblPrincipal.setModel(eddyModel);
        for (int i = 0; i < tblPrincipal.getColumnModel().getColumnCount(); i++) {
            tblPrincipal.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
            tblPrincipal.getColumnModel().getColumn(i).setPreferredWidth(i == 0 ? 300 : 100);
            if (i > 0) {
                tblPrincipal.getColumnModel().getColumn(i).setCellEditor(new DefaultCellEditor(new EddyNumericField()));
            }
        }
    }

    private void fechar() {
        getParent().remove(this);
        if (principal != null) {
            principal.exibirCorpoPadrao();
        }
    }

    private void preencherExercicio() {
        Vector matriz = acesso.getMatrizPura("SELECT ID_EXERCICIO FROM EXERCICIO ORDER BY ID_EXERCICIO DESC");
        for (int i = 0; i < matriz.size(); i++) {
            String id = ((Object[]) matriz.get(i))[0].toString();
            comboExercicio.addItem(new CampoValor(id, id));
        }
    }

    private void alterar() {
        if (tblPrincipal.getSelectedRow() == -1) {
            JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return;
        }
        EddyTableModel.Row row = eddyModel.getRow(posicaoEdicao = tblPrincipal.getSelectedRow());
        linhaAntiga = new EddyTableModel.Row(row.getCellCount());
        for (int i = 0; i < row.getCellCount(); i++) {
            linhaAntiga.setCellData(i, row.getCell(i).getData());
        }
        row.setRowEditable(true);
        row.getCell(0).setEditable(false);
        row.setRowForeground(CorTabela.CorAlteracao);
        tblPrincipal.setEditingRow(posicaoEdicao);
        alterarStatus(true);
        tblPrincipal.requestFocus();
    }

    private void cancelar() {
        tblPrincipal.editCellAt(-1, -1);
        EddyTableModel.Row row = eddyModel.getRow(posicaoEdicao);
        for (int i = 0; i < linhaAntiga.getCellCount(); i++) {
            row.setCellData(i, linhaAntiga.getCell(i).getData());
        }
        row.setRowEditable(false);
        row.setRowForeground(null);
        eddyModel.fireTableDataChanged();
        alterarStatus(false);
    }

    /** Grava os doze meses da linha em edição. */
    private void salvar() {
        if (tblPrincipal.getCellEditor() != null) {
            tblPrincipal.getCellEditor().stopCellEditing();
        }
        if (comboExercicio.getSelectedIndex() == -1) {
            JOptionPane.showMessageDialog(this, "Selecione um Exercicio.", "Atenção", JOptionPane.WARNING_MESSAGE);
            return;
        }
        StringBuilder sql = new StringBuilder("UPDATE CONTABIL_EVOLUCAO_DESPESA SET ");
        for (int m = 0; m < 12; m++) {
            sql.append(m == 0 ? "" : ", ").append(MESES[m]).append(" = ?");
        }
        sql.append(" WHERE ID_EXERCICIO = ? AND ID_ORGAO = ? AND ID_REGDESPESA = ?");
        try {
            PreparedStatement ps = acesso.getEddyConexao().prepareStatement(sql.toString());
            for (int m = 1; m <= 12; m++) {
                double valor = Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, m)));
                ps.setDouble(m, valor);
                eddyModel.setValueAt(Util.parseSqlToBrFloat(valor), posicaoEdicao, m);
            }
            ps.setInt(13, Integer.parseInt(((CampoValor) comboExercicio.getSelectedItem()).getId()));
            ps.setString(14, Global.Orgao.id);
            ps.setInt(15, Integer.parseInt(((String[]) chaveValor.get(posicaoEdicao))[0]));
            ps.executeUpdate();
            ps.close();
        } catch (Exception e) {
            Util.erro("Falha ao salvar evolução da despesa.", e);
        }
        EddyTableModel.Row row = eddyModel.getRow(posicaoEdicao);
        row.setRowEditable(false);
        row.setRowForeground(null);
        eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
        alterarStatus(false);
    }

    /**
     * Refaz as linhas do exercício e órgão com os subelementos de pessoal (grupo 31 e 3.3.90.34)
     * do plano de despesa em uso (Global.exercicio), que são os que RptPessoalApuracao1 soma.
     * Pergunta antes de apagar as linhas que já existem.
     */
    private void incluirDespesas() {
        if (comboExercicio.getSelectedIndex() == -1) {
            return;
        }
        int id_exercicio = Integer.parseInt(((CampoValor) comboExercicio.getSelectedItem()).getId());
        try {
            PreparedStatement ps = acesso.getEddyConexao().prepareStatement(
                    "SELECT COUNT(*) FROM CONTABIL_EVOLUCAO_DESPESA WHERE ID_EXERCICIO = ? AND ID_ORGAO = ?");
            ps.setInt(1, id_exercicio);
            ps.setString(2, Global.Orgao.id);
            java.sql.ResultSet rs = ps.executeQuery();
            rs.next();
            int existentes = rs.getInt(1);
            ps.close();
            if (existentes > 0) {
                String[] opcoes = {"Sim", "Não"};
                int resp = JOptionPane.showOptionDialog(this,
                        "Existem despesas já cadastradas para este exercício, se voce continuar todas as despesas serão excluídas.\nDeseja Continuar ?",
                        "Confirmação", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[0]);
                if (resp != JOptionPane.YES_OPTION) {
                    return;
                }
                ps = acesso.getEddyConexao().prepareStatement(
                        "DELETE FROM CONTABIL_EVOLUCAO_DESPESA WHERE ID_EXERCICIO = ? AND ID_ORGAO = ?");
                ps.setInt(1, id_exercicio);
                ps.setString(2, Global.Orgao.id);
                ps.executeUpdate();
                ps.close();
            }
            ps = acesso.getEddyConexao().prepareStatement(
                    "INSERT INTO CONTABIL_EVOLUCAO_DESPESA (ID_EXERCICIO, ID_ORGAO, ID_REGDESPESA, VL_JAN, VL_FEV, VL_MAR, VL_ABR,"
                    + " VL_MAI, VL_JUN, VL_JUL, VL_AGO, VL_SET, VL_OUT, VL_NOV, VL_DEZ)"
                    + "\nSELECT ?, ?, D.ID_REGDESPESA, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 FROM CONTABIL_DESPESA D"
                    + "\nWHERE D.ID_EXERCICIO = ? AND D.NIVEL = 6"
                    + "\nAND (SUBSTRING(D.ID_DESPESA FROM 1 FOR 2) = '31' OR SUBSTRING(D.ID_DESPESA FROM 1 FOR 6) = '339034')");
            ps.setInt(1, id_exercicio);
            ps.setString(2, Global.Orgao.id);
            ps.setInt(3, Global.exercicio);
            ps.executeUpdate();
            ps.close();
        } catch (Exception e) {
            Util.erro("Falha ao incluir despesas.", e);
        }
        preencherGrid();
    }

    private void initComponents() {
        setLayout(new BorderLayout());
        JPanel pnlTopo = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlTopo.setBackground(Color.WHITE);
        JLabel lblTitulo = new JLabel("Evolução da Despesa nos Últimos 12 Meses");
        lblTitulo.setFont(new Font("Dialog", 1, 11));
        lblTitulo.setForeground(new Color(0, 102, 51));
        pnlTopo.add(lblTitulo);
        JLabel lblExercicio = new JLabel("Exercício:");
        lblExercicio.setFont(new Font("Dialog", 0, 11));
        pnlTopo.add(lblExercicio);
        comboExercicio.setFont(new Font("Dialog", 1, 11));
        comboExercicio.setForeground(new Color(255, 0, 0));
        comboExercicio.setPreferredSize(new Dimension(92, 22));
        comboExercicio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (mudando_valor && comboExercicio.getSelectedItem() != null) {
                    preencherGrid();
                }
            }
        });
        pnlTopo.add(comboExercicio);
        add(pnlTopo, BorderLayout.NORTH);
        add(scrlPlano, BorderLayout.CENTER);

        JPanel pnlBaixo = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlBaixo.setBackground(Color.WHITE);
        for (JButton b : new JButton[]{btnAlterar, btnSalvar, btnCancelar, btnIncluir, btnFechar}) {
            b.setBackground(new Color(204, 204, 204));
            b.setFont(new Font("Dialog", 0, 11));
            b.setPreferredSize(new Dimension(110, 25));
            pnlBaixo.add(b);
        }
        btnAlterar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (Global.administrador) {
                    alterar();
                }
            }
        });
        btnSalvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (Global.administrador) {
                    salvar();
                }
            }
        });
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (Global.administrador) {
                    cancelar();
                }
            }
        });
        btnIncluir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                incluirDespesas();
            }
        });
        btnFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fechar();
            }
        });
        add(pnlBaixo, BorderLayout.SOUTH);
    }
}
