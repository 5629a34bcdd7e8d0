package contabil.liquidacao;

import componente.Acesso;
import componente.CampoValor;
import componente.EddyFormattedTextField;
import componente.EddyLinkLabel;
import componente.EddyNumericField;
import componente.Util;
import contabil.Global;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.tabela.CorTabela;
import eddydata.modelo.tabela.EddyTableModel;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;

public class LiquidacaoCad extends ModeloCadastro{
	private Acesso acesso;
	private int id_regempenho;
	private int id_liquidacao;
	private String subelemento;
	private HashMap<Integer, CEIGPSContainer> mapCEIGPS = new HashMap<Integer, CEIGPSContainer>();
	private int tipo_pessoa;
	private String isINSS;
	private String isServidor;
	private String isSimplesNacional;

	private String[] chaveRetencao = {"ID_RETENCAO"};
	private EddyTableModel mdlRetencao;

	private JTable tblRetencao;
	private Vector chaveValorRetencao = new Vector();
	private final EddyNumericField editorCodFicha = new EddyNumericField();
	private final JComboBox editorFicha = new JComboBox();
	private final EddyNumericField editorValor = new EddyNumericField();
	private final EddyFormattedTextField editorContrato = new EddyFormattedTextField();
	private final JComboBox editorGPS = new JComboBox();
	private final JComboBox editorCEI = new JComboBox();
	private int posicaoEdicao = -1;
	private StatusGrid statusGrid;
	private EddyTableModel.Row linhaAntiga;
	public EddyLinkLabel lblAlterar;
	public EddyLinkLabel lblCancelar;
	public EddyLinkLabel lblInserir;
	public EddyLinkLabel lblRemover;
	public EddyLinkLabel lblSalvar;
	private EddyFormattedTextField txtData;
	private EddyFormattedTextField txtEmissao;
	private EddyNumericField txtNumero;
	private EddyNumericField txtSaldo;
	private EddyNumericField txtValor;

	enum StatusGrid {
		INSERCAO, ALTERACAO, NAVEGACAO
	}
	
	private void aposPreencherGrid() {
		//atualizar campo "perc"
		for (int i = 0; i < mdlRetencao.getRowCount(); i++) {
			double val_ret = Util.extrairDouble(mdlRetencao.getCellAt(i, 3).getData());
			double val = Util.parseBrStrToDouble(txtValor.getText());
			double perc;
			if (val != 0) {
				perc = (val_ret * 100 / val);
			} else {
				perc = 0;
			}
			mdlRetencao.setValueAt(Util.parseSqlToBrFloat(perc), i, 2);
			mdlRetencao.setValueAt(Util.mascarar(editorContrato.getMask(), Util.extrairStr(mdlRetencao.getCellAt(i, 7).getData())), i, 7);
			Object oldValue = mdlRetencao.getCellAt(i, 3).getData();
			mdlRetencao.setValueAt(Util.parseSqlToBrFloat(oldValue), i, 3);
			mdlRetencao.setValueAt(Util.parseSqlToBrDate(mdlRetencao.getRow(i).getCell(4).getData()), i, 4);
			mdlRetencao.setValueAt(Util.extrairStr(mdlRetencao.getRow(i).getCell(5).getData()), i, 5);
		}
		mdlRetencao.fireTableDataChanged();
	}

	private void calcularSaldo() {
		String sql = "SELECT SUM(VALOR) AS RETENCOES FROM CONTABIL_RETENCAO "
				+ "WHERE (ID_REGEMPENHO = " + id_regempenho + " and ID_LIQUIDACAO is null or ID_LIQUIDACAO = " + id_liquidacao + ") "
				+ "AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND ID_EXERCICIO = " + Global.exercicio;
		Vector v = acesso.getMatrizPura(sql);
		double vl_ret = Util.extrairDouble(((Object[]) v.get(0))[0]);
		double vl = Util.parseBrStrToDouble(txtValor.getText());
		double saldo = vl - vl_ret;
		txtSaldo.setText(Util.parseSqlToBrFloat(saldo));
	}

	private void removerRetencao() {
		if (tblRetencao.getSelectedRow() == -1) {
			JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
		} else {
			if (statusGrid != StatusGrid.INSERCAO && statusGrid != StatusGrid.ALTERACAO) {
				String[] opcoes = { "Sim", "Não" };
				if (JOptionPane.showOptionDialog(this, "Deseja remover o item selecionado?", "Confirmação", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[0]) != JOptionPane.YES_OPTION) {
					return;
				}
				String[] chave = (String[]) chaveValorRetencao.get(posicaoEdicao = tblRetencao.getSelectedRow());
				String sql = "DELETE FROM CONTABIL_RETENCAO WHERE ID_RETENCAO = " + chave[0];
				if (acesso.executarSQL(sql)) {
					chaveValorRetencao.remove(posicaoEdicao);
					mapCEIGPS.remove(Integer.valueOf(posicaoEdicao));
					calcularSaldo();
				} else {
					Util.erro("Falha ao remover retenção.", acesso.getUltimaMensagem());
				}
			}
			tblRetencao.editCellAt(-1, -1);
			if (statusGrid != StatusGrid.ALTERACAO) {
				mdlRetencao.removeRow(posicaoEdicao);
			} else {
				EddyTableModel.Row row = mdlRetencao.getRow(posicaoEdicao);
				for (int i = 0; i < linhaAntiga.getCellCount(); i++) {
					row.setCellData(i, linhaAntiga.getCell(i).getData());
				}
				mdlRetencao.fireTableDataChanged();
				row.setRowEditable(false);
				row.setRowForeground(null);
				mdlRetencao.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
			}
			alterarStatusGrid(StatusGrid.NAVEGACAO);
		}
	}

	private void alterarRetencao() {
		if (tblRetencao.getSelectedRow() != -1) {
			EddyTableModel.Row row = mdlRetencao.getRow(posicaoEdicao = tblRetencao.getSelectedRow());
			linhaAntiga = new EddyTableModel.Row(row.getCellCount());
			for (int i = 0; i < row.getCellCount(); i++) {
				linhaAntiga.setCellData(i, row.getCell(i).getData());
			}
			String[] chave = (String[]) chaveValorRetencao.get(posicaoEdicao);
			String sql = "select ID_EXTRA, TIPO_FICHA from CONTABIL_RETENCAO where ID_RETENCAO = " + chave[0];
			Vector<Object[]> v = acesso.getVector(sql);
			Util.selecionarItemCombo(new String[] {String.valueOf(v.get(0)[0]), String.valueOf(v.get(0)[1])}, editorFicha);
			editorCodFicha.setText(String.valueOf(v.get(0)[0]));
			editorValor.setText(Util.extrairStr(mdlRetencao.getValueAt(posicaoEdicao, 3)));
			editorGPS.setSelectedItem(Util.extrairStr(mdlRetencao.getValueAt(posicaoEdicao, 5)));
			row.setRowEditable(true);
			row.setRowForeground(CorTabela.CorAlteracao);
			tblRetencao.setEditingRow(posicaoEdicao);
			mdlRetencao.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
			alterarStatusGrid(StatusGrid.ALTERACAO);
			CampoValor cv = (CampoValor) editorFicha.getSelectedItem();
			if (isFichaInss(Util.extrairInteiro((cv.getMultId())[0]))) {
				try {
					fillGps(mdlRetencao.getRow(posicaoEdicao), true);
					mdlRetencao.fireTableCellUpdated(posicaoEdicao, 5);
				} catch (SQLException ex) {
					Util.erro("Falha ao preencher GPS.", ex);
				}
			} else {
				mdlRetencao.getRow(posicaoEdicao).getCell(5).setEditable(true);
				mdlRetencao.fireTableCellUpdated(posicaoEdicao, 5);
			}
			tblRetencao.requestFocus();
		} else {
			JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
		}
	}

	private void alterarStatusGrid(StatusGrid statusGrid) {
		this.statusGrid = statusGrid;
		switch (statusGrid) {
		case ALTERACAO:
		case INSERCAO:
			lblAlterar.setEnabled(false);
			lblInserir.setEnabled(false);
			lblCancelar.setEnabled(true);
			lblRemover.setEnabled(false);
			lblSalvar.setEnabled(true);
			break;
		case NAVEGACAO:
			lblAlterar.setEnabled(true);
			lblInserir.setEnabled(true);
			lblCancelar.setEnabled(false);
			lblRemover.setEnabled(true);
			lblSalvar.setEnabled(false);
		}
	}

	private void cancelarRetencao() {
		tblRetencao.editCellAt(-1, -1);
		if (statusGrid != StatusGrid.ALTERACAO) {
			mdlRetencao.removeRow(posicaoEdicao);
		} else {
			EddyTableModel.Row row = mdlRetencao.getRow(posicaoEdicao);
			for (int i = 0; i < linhaAntiga.getCellCount(); i++) {
				row.setCellData(i, linhaAntiga.getCell(i).getData());
			}
			mdlRetencao.fireTableDataChanged();
			row.setRowEditable(false);
			row.setRowForeground(null);
			mdlRetencao.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
		}
		alterarStatusGrid(StatusGrid.NAVEGACAO);
		if (mdlRetencao.getRowCount() == 0) {
			inserirRetencao();
		}
	}

	private boolean permitirCadastroRetencoes() {
		if (isInsercao()) {
			if (salvar()) {
				String sql = getSqlInsercao();
				acesso.executarSQL(sql);
				aposInserir();
				txtNumero.setEditable(false);
				txtNumero.setFocusable(false);
				if (id_liquidacao == 0) {
					id_liquidacao = getIdLiquidacao();
					setChaveValor(new String[] {Util.extrairStr(id_liquidacao)});
				}
			} else {
				return false;
			}
		}
		return true;
	}

	private void inserirCalculoINSS() {
		String elemento = subelemento.substring(4, 6);
		if (tipo_pessoa == 2 && isINSS.equals("S") && Global.emissaoNota && (elemento.equals("30") || elemento.equals("32") || elemento.equals("36") || elemento.equals("39"))) {
			try {
				if (isServidor != null && isServidor.equals("S")) {
					return;
				}
				if (isSimplesNacional.equals("S") && !Util.confirmado("Empresa optante pelo simples nacional, dipensada da retenção de IRRF e INSS \n"
						+ "desde que apresente declaração. Se a mesma estiver  enquadrada no ANEXO IV da LEI 123/06, \n"
						+ "porém, haverá retenção de INSS?")) {
					return;
				}
				calculoINSS(mdlRetencao.getRow(posicaoEdicao));
			} catch (SQLException ex) {
				Util.erro("Falha ao calcular INSS.", ex);
			}
		}
	}

	private void inserirCalculoIRRF() {
		String elemento = subelemento.substring(4, 6);
		if (tipo_pessoa == 2 && isINSS.equals("S") && Global.emissaoNota && (elemento.equals("30") || elemento.equals("32") || elemento.equals("36") || elemento.equals("39"))) {
			try {
				calculoIRRF(mdlRetencao.getRow(posicaoEdicao));
			} catch (SQLException ex) {
				Util.erro("Falha ao calcular IRRF.", ex);
			}
		}
	}

	private void inserirRetencao() {
		if (statusGrid != StatusGrid.NAVEGACAO) {
			cancelarRetencao();
		}
		EddyTableModel.Row row = mdlRetencao.addRow();
		posicaoEdicao = mdlRetencao.getRowCount() - 1;
		mdlRetencao.fireTableRowsInserted(posicaoEdicao, posicaoEdicao);
		row.setRowEditable(true);
		row.setRowForeground(CorTabela.CorInsercao);
		tblRetencao.setRowSelectionInterval(posicaoEdicao, posicaoEdicao);
		tblRetencao.setEditingRow(posicaoEdicao);
		alterarStatusGrid(StatusGrid.INSERCAO);
		editorCodFicha.requestFocus();
		if (Util.desmascarar("/", txtData.getText()).trim().length() > 0) {
			int mes = Util.getMes(txtData.getText(), Global.gAcesso.getSgbd());
			int ano = Global.exercicio;
			if (mes == 12){
				ano++;
				mes = 1;
			}else{
				mes++;
			}
			String vencto = "20/" +Util.Texto.strZero(Integer.valueOf(mes), 2) + "/" + ano;
			mdlRetencao.getRow(posicaoEdicao).getCell(4).setData(vencto);
			mdlRetencao.fireTableCellUpdated(posicaoEdicao, 4);
		}
		tblRetencao.requestFocus();
	}

	private void salvarRetencao() {
		if (!permitirCadastroRetencoes()) {
			return;
		}
		try {
			tblRetencao.getCellEditor().stopCellEditing();
		} catch (Exception e) {
		}
		double valorAntigo = 0;
		if (statusGrid == StatusGrid.ALTERACAO) {
			valorAntigo = Util.parseBrStrToDouble((String) linhaAntiga.getCell(3).getData());
		}
		double valor;
		try {
		  valor = Util.parseBrStrToDouble(mdlRetencao.getValueAt(posicaoEdicao, 3).toString());
        } catch (Exception ex) {
			Util.mensagemAlerta("Digite um valor válido para a retenção!");
			return;
        }
		calcularSaldo();
		if (editorFicha.getSelectedIndex() == -1) {
			JOptionPane.showMessageDialog(this, "Selecione uma ficha de receita.", "Atenção", JOptionPane.WARNING_MESSAGE);
			return;
		}
		if (Util.parseBrStrToDouble(Util.extrairStr(mdlRetencao.getValueAt(posicaoEdicao, 3))) <= 0) {
			JOptionPane.showMessageDialog(this, "O valor da retenção deve ser maior que zero.", "Atenção", JOptionPane.WARNING_MESSAGE);
			return;
		}
		if (valor > Util.parseBrStrToDouble(txtSaldo.getText()) + valorAntigo) {
			JOptionPane.showMessageDialog(this, "O valor da retenção deve ser menor que o valor disponivel.", "Atenção", JOptionPane.WARNING_MESSAGE);
			return;
		}
		if(Util.extrairStr(mdlRetencao.getValueAt(posicaoEdicao, 5)).trim().equals("2682") && Util.extrairStr(mdlRetencao.getValueAt(posicaoEdicao, 6)).trim().isEmpty()) {
			Util.mensagemAlerta("É necessário preencher o campo CEI!");
			return;
		}
		String id_extra = ((CampoValor) editorFicha.getSelectedItem()).getMultId()[0];
		String tipo_ficha = Util.quotarStr(((CampoValor) editorFicha.getSelectedItem()).getMultId()[1]);
		String sql;
		sql = "select P.ID_PLANO from CONTABIL_FICHA_EXTRA FE\n"
				+ "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = FE.ID_REGPLANO\n"
				+ "where FE.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
				+ " and FE.ID_EXERCICIO = " + Global.exercicio
				+ " and FE.ID_EXTRA = " + id_extra + " and TIPO_FICHA = " + tipo_ficha ;

		String id_plano = Util.extrairStr(acesso.getPrimeiroValorStr(acesso.getEddyConexao(), sql));
		String elemento = subelemento.substring(4, 6);
		// retenções nessas contas exigem o código GPS, salvo elemento 36 ou pessoa jurídica
		if(
			(id_plano.equals("211110200") || id_plano.equals("211110100") || id_plano.equals("218810102"))
			&& Util.extrairStr(mdlRetencao.getValueAt(posicaoEdicao, 5)).isEmpty()
			&& !elemento.equals("36")
			&& tipo_pessoa != 2
		) {
			Util.mensagemAlerta("É necessário preencher o campo GPS!");
			return;
		}

		if (id_plano.equals("211110200")){

        }

		if (id_plano.equals("411120434")) {

		}

		if (tipo_pessoa == 1 && Util.desmascarar("/", txtEmissao.getText()).trim().length() == 0 && Global.emissaoNota){
			if(id_plano.equals("211110200")){
				Util.mensagemAlerta("Informe a data de emissão da nota!");
				removerRetencao();
				return;
			}			
		} 
				
		String id_cei;
		if (editorCEI.getSelectedIndex() != -1 && !((CampoValor) editorCEI.getSelectedItem()).getId().equals("")) {
			id_cei = ((CampoValor) editorCEI.getSelectedItem()).getId();
		} else {
			id_cei = "NULL";
		}
		int cod_gps = Util.extrairInteiro(Util.extrairStr(mdlRetencao.getValueAt(posicaoEdicao, 5)));
		String idContrato = Util.extrairStr(mdlRetencao.getValueAt(posicaoEdicao, 7));
		if(idContrato.isEmpty()) {
			if(fichaRequerContrato(id_extra)) {
				Util.mensagemAlerta("Ficha requer contrato!");
				return;
			}
			idContrato = null;
		}else {
			idContrato = Util.quotarStr(Util.desmascarar(editorContrato.getMask(),idContrato));
		}
		if (statusGrid == StatusGrid.INSERCAO) {
			int id_retencao = 0;
			if (!acesso.getSgbd().equals("sqlserver")) {
				id_retencao = Acesso.generatorFirebird(acesso.getEddyConexao(), "GEN_CONTABIL_RETENCAO");
			}
			sql = "INSERT INTO CONTABIL_RETENCAO (ID_REGEMPENHO, ID_EXERCICIO, ID_ORGAO, ID_EXTRA, VALOR, TIPO_FICHA, VENCIMENTO, COD_GPS, ID_CEI, ID_LIQUIDACAO, "
					+ ((acesso.getSgbd().equals("sqlserver")) ? "" : "ID_RETENCAO, ") + "ID_CONTRATO) "
					+ "VALUES (" + id_regempenho + ", " + Global.exercicio + ", " + Util.quotarStr(Global.Orgao.id) + ", " + id_extra + ", "
					+ valor + ", " + tipo_ficha + ", "
					+ Util.parseSqlDate(Util.extrairStr(mdlRetencao.getValueAt(posicaoEdicao, 4)),
							Global.gAcesso.getSgbd()) + ", "
					+ cod_gps + ", " + id_cei + ", " + id_liquidacao + ", " + (acesso.getSgbd().equals("sqlserver") ? "" : id_retencao + ", ") + idContrato + ")";

			System.out.println("SQL para inserir retencao: " + sql);
			String[] chave = new String[chaveRetencao.length];
			chave[0] =  id_retencao + "";
			chaveValorRetencao.add(posicaoEdicao, chave);
		} else if (statusGrid == StatusGrid.ALTERACAO) {
			String[] chave = (String[]) chaveValorRetencao.get(posicaoEdicao);
			sql = "update CONTABIL_RETENCAO \n"
					+ "SET ID_EXTRA = " + id_extra + "\n"
					+ ", VALOR = " + valor + "\n"
					+ ", VENCIMENTO = " + Util.parseSqlDate(mdlRetencao.getValueAt(posicaoEdicao, 4).toString(), Global.gAcesso.getSgbd()) + "\n"
					+ ", COD_GPS = " + cod_gps + "\n"
					+ ", ID_CEI = " + id_cei + "\n"
					+ ", TIPO_FICHA = " +tipo_ficha + "\n"
					+ ", ID_CONTRATO = " + idContrato + "\n"
					+ "WHERE ID_RETENCAO = " + chave[0];
			chaveValorRetencao.set(posicaoEdicao, chave);
			System.out.println("SQL para alterar retencao: " + sql);
		}
		if (!acesso.executarSQL(sql)) {
			Util.erro("Falha ao salvar retenção.", acesso.getUltimaMensagem());
		}
        calcularSaldo();
        EddyTableModel.Row row = mdlRetencao.getRow(posicaoEdicao);
        row.setRowEditable(false);
        row.setRowBackground(null);
        row.setRowForeground(null);
        mdlRetencao.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
        alterarStatusGrid(StatusGrid.NAVEGACAO);

    }
	
	
}
