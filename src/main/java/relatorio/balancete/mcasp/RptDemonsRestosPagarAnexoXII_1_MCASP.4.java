package relatorio.balancete.mcasp;

import componente.Acesso;
import componente.Util;

import contabil.Global;
import java.util.List;
import java.util.Vector;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class RptDemonsRestosPagarAnexoXII_1_MCASP {

	private Acesso acesso;
	private String orgao;	
	private int id_exercicio = Global.exercicio;

	public class OrcamentarioDataSource implements JRDataSource {
		private List itens;
		/**
		 * Cursor starts before the first item and is never reset, so the source can be read only
		 * once.
		 */
		private int i = -1;

		public OrcamentarioDataSource(List arrayitens) {
			this.itens = arrayitens;
		}

		public boolean next() throws JRException {
			i++;
			if (i < itens.size()) {
				return true;
			} else {
				return false;
			}
		}

		public Object getFieldValue(JRField campo) throws JRException {
			// Every row returns a new bean source over the whole list for the "listar" field; any
			// other field name yields null.
			if ("listar".equals(campo.getName())) {
				return new JRBeanCollectionDataSource(this.itens);
			} else {
				return null;
			}
		}

	}

	public double getMovimento(String where_sql) {
		String condicao = " AND EXTRACT(MONTH FROM CR.DATA) <= 12";

		String sql = "SELECT SUM(CR.VALOR) "
			+ "\nFROM CONTABIL_CREDITO CR "
			+ "\nINNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = CR.ID_FICHA AND FH.ID_ORGAO = CR.ID_ORGAO AND FH.ID_EXERCICIO = CR.ID_EXERCICIO"
			+ "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA"
			+ "\nWHERE FH.TIPO_FICHA IN ('O', 'S', 'E', 'X')"
			+ "\nAND CR.ID_EXERCICIO = " + id_exercicio
			+ "\nAND CR.ID_ORGAO IN (" + orgao + ")" + where_sql + condicao;

		Vector qry = acesso.getMatrizPura(sql);

		// SUM without GROUP BY always gives exactly one row, even when nothing matches.
		Object[] lin = (Object[]) qry.get(0);
		return Util.extrairDouble(lin[0]);
	}

	public double getMovimento1(String where_sql) {
		String condicao = " AND EXTRACT(MONTH FROM CR.DATA) <= 12";

		String sql = "SELECT SUM(CR.VALOR) "
			+ "\nFROM CONTABIL_CREDITO CR "
			+ "\nINNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = CR.ID_FICHA AND FH.ID_ORGAO = CR.ID_ORGAO AND FH.ID_EXERCICIO = CR.ID_EXERCICIO"
			+ "\nINNER JOIN CONTABIL_FUNCAO sf ON sf.ID_REGFUNCAO = FH.ID_REGFUNCAO"
			+ "\nWHERE fh.TIPO_FICHA IN ('O', 'S', 'E', 'X')"
			+ "\nAND CR.ID_EXERCICIO = " + id_exercicio
			+ "\nAND CR.ID_ORGAO IN (" + orgao + ")" + where_sql + condicao;

		Vector qry = acesso.getMatrizPura(sql);

		Object[] lin = (Object[]) qry.get(0);
		return Util.extrairDouble(lin[0]);
	}

}
