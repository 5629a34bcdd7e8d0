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
import java.sql.ResultSet;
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
 * Resultado Nominal (Anexo VI) de exercícios anteriores: por exercício e para o Global.Orgao, as
 * linhas do demonstrativo com os valores dos seis bimestres, em CONTABIL_RESULTADO_NOMINAL.
 */
public class ResultadoNominal extends HotkeyPanel {

    /** Linhas do demonstrativo (nome, identificador), na ordem de RptREOResultadoNominal. */
    private static final String[][] LINHAS = {
        {"DÍVIDA CONSOLIDADA (I)", "1"},
        {"DEDUÇÕES (II)", "2"},
        {"   Ativo Disponível", "21"},
        {"   Haveres Financeiros", "22"},
        {"   (-) Restos a Pagar Processados", "23"},
        {"DÍVIDA CONSOLIDADA LÍQUIDA (III) = (I - II)", "3"},
        {"RECEITA DE PRIVATIZAÇÕES (IV)", "4"},
        {"PASSIVOS RECONHECIDOS (V)", "5"},
        {"DÍVIDA FISCAL LÍQUIDA (III + IV - V)", "6"},
        {"META DE RESULTADO NOMINAL (LDO)", "99"}
    };

    private FrmPrincipal principal;
    private Acesso acesso;
    private String[] chave = {"ID_NOMINAL"};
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
    private JButton btnIncluir = new JButton("Incluir Anexo VI");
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

    public ResultadoNominal(FrmPrincipal principal, Acesso a) {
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
        String sql = "SELECT E.NOME, E.VL_BIM1, E.VL_BIM2, E.VL_BIM3, E.VL_BIM4, E.VL_BIM5, E.VL_BIM6, E.ID_NOMINAL"
                + "\nFROM CONTABIL_RESULTADO_NOMINAL E"
                + " WHERE E.ID_EXERCICIO = " + id_exercicio
                + " AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " ORDER BY E.ID_NOMINAL";
        chaveValor = new Vector();
        ModeloAbstratoBusca.preencherGrid(acesso, eddyModel, sql, chave, chaveValor);
        for (int i = 0; i < eddyModel.getRowCount(); i++) {
            for (int b = 1; b <= 6; b++) {
                eddyModel.setValueAt(Util.parseSqlToBrFloat(eddyModel.getCellAt(i, b).getData()), i, b);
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
        c.setColumn("Descrição");
        c.setAlign(2);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        for (int b = 1; b <= 6; b++) {
            c = new EddyTableModel.Column();
            c.setColumn(b + "º Bimestre");
            c.setAlign(4);
            c.setDataType(Types.NUMERIC);
            eddyModel.addColumn(c);
        }
        tblPrincipal.setModel(eddyModel);
        for (int i = 0; i < tblPrincipal.getColumnModel().getColumnCount(); i++) {
            tblPrincipal.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
            tblPrincipal.getColumnModel().getColumn(i).setPreferredWidth(i == 0 ? 350 : 110);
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

    /** Grava os seis bimestres da linha em edição. */
    private void salvar() {
        if (tblPrincipal.getCellEditor() != null) {
            tblPrincipal.getCellEditor().stopCellEditing();
        }
        try {
            PreparedStatement ps = acesso.getEddyConexao().prepareStatement("UPDATE CONTABIL_RESULTADO_NOMINAL SET"
                    + " VL_BIM1 = ?, VL_BIM2 = ?, VL_BIM3 = ?, VL_BIM4 = ?, VL_BIM5 = ?, VL_BIM6 = ? WHERE ID_NOMINAL = ?");
            for (int b = 1; b <= 6; b++) {
                double valor = Util.parseBrStrToDouble(Util.extrairStr(eddyModel.getValueAt(posicaoEdicao, b)));
                ps.setDouble(b, valor);
                eddyModel.setValueAt(Util.parseSqlToBrFloat(valor), posicaoEdicao, b);
            }
            ps.setInt(7, Integer.parseInt(((String[]) chaveValor.get(posicaoEdicao))[0]));
            ps.executeUpdate();
            ps.close();
        } catch (Exception e) {
            Util.erro("Falha ao salvar Anexo VI.", e);
        }
        EddyTableModel.Row row = eddyModel.getRow(posicaoEdicao);
        row.setRowEditable(false);
        row.setRowForeground(null);
        eddyModel.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
        alterarStatus(false);
    }

    /** Refaz as linhas do demonstrativo para o exercício e órgão, perguntando antes de apagar as existentes. */
    private void incluirAnexo() {
        if (comboExercicio.getSelectedIndex() == -1) {
            return;
        }
        int id_exercicio = Integer.parseInt(((CampoValor) comboExercicio.getSelectedItem()).getId());
        try {
            PreparedStatement ps = acesso.getEddyConexao().prepareStatement(
                    "SELECT COUNT(*) FROM CONTABIL_RESULTADO_NOMINAL WHERE ID_EXERCICIO = ? AND ID_ORGAO = ?");
            ps.setInt(1, id_exercicio);
            ps.setString(2, Global.Orgao.id);
            ResultSet rs = ps.executeQuery();
            rs.next();
            int existentes = rs.getInt(1);
            ps.close();
            if (existentes > 0) {
                String[] opcoes = {"Sim", "Não"};
                int resp = JOptionPane.showOptionDialog(this,
                        "Existem valores já cadastrados para este exercício, se voce continuar todos serão excluídos.\nDeseja Continuar ?",
                        "Confirmação", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[0]);
                if (resp != JOptionPane.YES_OPTION) {
                    return;
                }
                ps = acesso.getEddyConexao().prepareStatement(
                        "DELETE FROM CONTABIL_RESULTADO_NOMINAL WHERE ID_EXERCICIO = ? AND ID_ORGAO = ?");
                ps.setInt(1, id_exercicio);
                ps.setString(2, Global.Orgao.id);
                ps.executeUpdate();
                ps.close();
            }
            ps = acesso.getEddyConexao().prepareStatement("INSERT INTO CONTABIL_RESULTADO_NOMINAL"
                    + " (ID_NOMINAL, ID_EXERCICIO, ID_ORGAO, NOME, ID, VL_BIM1, VL_BIM2, VL_BIM3, VL_BIM4, VL_BIM5, VL_BIM6)"
                    + " VALUES (?, ?, ?, ?, ?, 0, 0, 0, 0, 0, 0)");
            for (String[] linha : LINHAS) {
                ps.setInt(1, acesso.gerarChave("CONTABIL_RESULTADO_NOMINAL", "ID_NOMINAL", ""));
                ps.setInt(2, id_exercicio);
                ps.setString(3, Global.Orgao.id);
                ps.setString(4, linha[0]);
                ps.setInt(5, Integer.parseInt(linha[1]));
                ps.executeUpdate();
            }
            ps.close();
        } catch (Exception e) {
            Util.erro("Falha ao incluir Anexo VI.", e);
        }
        preencherGrid();
    }

    private void initComponents() {
        setLayout(new BorderLayout());
        JPanel pnlTopo = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlTopo.setBackground(Color.WHITE);
        JLabel lblTitulo = new JLabel("Resultado Nominal (Anexo VI)");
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
            b.setPreferredSize(new Dimension(120, 25));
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
                incluirAnexo();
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
