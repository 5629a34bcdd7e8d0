/*
 * Shows a small Swing panel with one "Imprimir Anulação" link that prints the reversal note for
 * the payment selected in a search list. The constructor builds the components and stores the
 * list, the parent dialog, the access object and a title and type pair. A click on the link
 * reaches imprimirAnulacao. That method reads the first key of the list's selection, builds a
 * query for that payment's empenho details and passes it, with the title and type, to
 * RptEmissaoPagtoAnula. The public constructor fixes the budget-payment reversal title and the
 * type "EMO", while the protected one lets another list reuse the panel with its own pair.
 */
package contabil.pagamento;

import componente.Acesso;
import componente.Util;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;

import java.awt.Dialog;
import java.awt.event.MouseEvent;

import org.jdesktop.layout.GroupLayout;

import relatorio.RptEmissaoPagtoAnula;

/**
 * Exibe suboperações dos itens do Pagamento Orçamentário
 * 
 */
public class PagtoOrcamentarioAnulaMnu extends javax.swing.JPanel
{
	private Acesso acesso;
	/**
	 * The list whose current selection is printed; only the first column of its selection key is
	 * read.
	 */
	private ModeloAbstratoBusca pagto;
    private Dialog dlg;
    private String titulo, tipo;

    public PagtoOrcamentarioAnulaMnu(Dialog dlg, Acesso acesso, PagtoOrcamentarioAnula pagto)
    {
        this(dlg, acesso, pagto, "ANULAÇÃO DE PAGAMENTO ORÇAMENTÁRIO", "EMO");
    }

    /** The same menu over another payment list, whose note carries this title and empenho type. */
    protected PagtoOrcamentarioAnulaMnu(Dialog dlg, Acesso acesso, ModeloAbstratoBusca pagto, String titulo, String tipo)
    {
        // Builds the link and registers its click listener; the fields below are assigned in the
        // same constructor call, before the panel can be shown.
        initComponents();
        this.acesso = acesso;
        this.pagto = pagto;
        this.dlg = dlg;
        this.titulo = titulo;
        this.tipo = tipo;
    }
    
    public void imprimirAnulacao()
    {
    	// Without a selection there is nothing to print, so the user is warned and no query or
    	// report is made.
    	if(pagto.getChaveSelecao() == null)
    	{
			Util.mensagemAlerta("Selecione um item!");
			return;
    	}
    	
		// The first key column is concatenated as the PA.ID_PAGTO value, so the list's key must be
		// the payment id. The empenho is reached through the payment's ID_REGEMPENHO, and the
		// INNER joins mean that a payment whose ficha, expense, executing unit or supplier is
		// missing gives no rows. U is a LEFT JOIN on the executing unit's parent, so UNIDADE is
		// null when there is no parent unit. The payment's VL_LIQUIDO is returned as VL_ANULADO,
		// next to its VALOR and VL_RETENCAO.
		String sql = "SELECT E.DATA, E.ID_EMPENHO, E.NUMERO, E.ID_FICHA, F.NOME AS FORNECEDOR, D.ID_DESPESA, D.NOME AS DESPESA, \n"+
				"E.ID_CONVENIO, E.VENCIMENTO, FH.ID_APLICACAO, E.HISTORICO, E.VALOR, E.ID_MODALIDADE, U.ID_UNIDADE, U.NOME AS UNIDADE,\n"+
				"EX.ID_UNIDADE AS ID_EXECUTORA, EX.NOME AS EXECUTORA, FH.ID_PROGRAMA, FH.ID_PROJETO, E.ID_SUBELEMENTO, E.VL_ORIGINAL, \n"+
				"E.TIPO_EMPENHO, F.ID_TIPO, F.CPF_CNPJ, F.ENDERECO, F.BAIRRO, F.CIDADE, F.FONE, F.BANCO_AGENCIA, F.BANCO_CONTA, F.ID_BANCO, E.ID_COMPRA, E.ID_CONTRATO, E.OPERADOR, E.ID_COMPRA, E.ID_PROCESSO, E.ID_FORNECEDOR, NULL AS APLICACAO, FH.ID_REGFUNCAO, F.NUMERO AS NUM_FORNECEDOR, PA.VL_LIQUIDO AS VL_ANULADO, PA.VALOR, PA.VL_RETENCAO\n"+
				"FROM CONTABIL_EMPENHO E\n"+
				"INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"+
				"INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"+
				"INNER JOIN CONTABIL_UNIDADE EX ON EX.ID_UNIDADE = FH.ID_UNIDADE AND EX.ID_ORGAO = FH.ID_ORGAO AND EX.ID_EXERCICIO = FH.ID_EXERCICIO\n"+
				"INNER JOIN CONTABIL_PAGAMENTO PA ON PA.ID_REGEMPENHO = E.ID_REGEMPENHO\n"+
				"LEFT JOIN CONTABIL_UNIDADE U ON U.ID_UNIDADE = EX.ID_PARENTE AND U.ID_ORGAO = EX.ID_ORGAO AND U.ID_EXERCICIO = EX.ID_EXERCICIO \n"+
				"INNER JOIN FORNECEDOR F ON  F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"+
				"WHERE PA.ID_PAGTO = " + pagto.getChaveSelecao()[0];
		// The report is tied to dlg. The title and the empenho type are passed through unchanged.
		RptEmissaoPagtoAnula rpt = new RptEmissaoPagtoAnula(dlg, acesso, true, sql, titulo, tipo);
		rpt.exibirRelatorio();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        pnlOpcoes = new javax.swing.JPanel();
        lblOpcoes = new javax.swing.JLabel();
        labImprimir1 = new componente.EddyLinkLabel();

        setBackground(new java.awt.Color(255, 255, 255));

        pnlOpcoes.setBackground(new java.awt.Color(230, 225, 216));

        lblOpcoes.setFont(new java.awt.Font("Dialog", 1, 11));
        lblOpcoes.setText("Opções");

        GroupLayout pnlOpcoesLayout = new GroupLayout(pnlOpcoes);
        pnlOpcoes.setLayout(pnlOpcoesLayout);
        // The label sits on the left, followed by a stretchable gap of at least 115, so the header
        // band grows with the panel.
        pnlOpcoesLayout.setHorizontalGroup(
            pnlOpcoesLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlOpcoesLayout.createSequentialGroup()
                .add(lblOpcoes)
                .addContainerGap(115, Short.MAX_VALUE))
        );
        pnlOpcoesLayout.setVerticalGroup(
            pnlOpcoesLayout.createParallelGroup(GroupLayout.LEADING)
            .add(lblOpcoes, GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE)
        );

        labImprimir1.setBackground(new java.awt.Color(255, 255, 255));
        // The icon is loaded from the classpath, so the image must be packaged under /img.
        labImprimir1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/imprimir_16.png"))); // NOI18N
        labImprimir1.setText("Imprimir Anulação");
        labImprimir1.setFont(new java.awt.Font("Dialog", 0, 12));
        // Clicks are forwarded to labImprimir1MouseClicked, which only calls imprimirAnulacao.
        labImprimir1.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mouseClicked(java.awt.event.MouseEvent evt)
            {
                labImprimir1MouseClicked(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally the link keeps its preferred width after a left inset, while the header
        // panel spans the full width.
        layout.setHorizontalGroup(
        	layout.createParallelGroup(GroupLayout.LEADING)
        	.add(layout.createSequentialGroup()
        		.addContainerGap()
        		.add(labImprimir1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        		.addContainerGap(27, Short.MAX_VALUE))
        	.add(GroupLayout.TRAILING, pnlOpcoes, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // Vertically the header comes first, then a fixed 18-pixel gap, then the link, and below
        // it a stretchable gap of at least 44.
        layout.setVerticalGroup(
        	layout.createParallelGroup(GroupLayout.LEADING)
        	.add(layout.createSequentialGroup()
        		.add(pnlOpcoes, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        		.add(18, 18, 18)
        		.add(labImprimir1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE) 
        		.addContainerGap(44, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

	private void labImprimir1MouseClicked(MouseEvent evt) {
		imprimirAnulacao();
	}//GEN-LAST:event_labImprimir1MouseClicked

        // Variables declaration - do not modify//GEN-BEGIN:variables
        private componente.EddyLinkLabel labImprimir1;
        private javax.swing.JLabel lblOpcoes;
        private javax.swing.JPanel pnlOpcoes;
        // End of variables declaration//GEN-END:variables
}
