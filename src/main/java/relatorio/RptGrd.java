/*
 * Builds a report of liquidations that carry retentions. It shows the report on screen or sends it
 * straight to the printer. The constructor opens a progress dialog at once. exibirRelatorio then
 * calls getRelatorio, which runs a query made from the caller's where and and fragments. For each
 * row it asks the helper queries for the retention total, the annulled amount and the retention
 * listing, and loads one Tabela bean. Those beans, plus header parameters read from the current
 * organ's record, fill one of two compiled Jasper layouts. The progress dialog and the database
 * access are shared by all methods, and the dialog is disposed at the end of exibirRelatorio.
 */
package relatorio;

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

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

/**
 * Holds the query filter fragments, the output choices and the progress dialog for one report run,
 * so each instance should serve a single exibirRelatorio call.
 */
public class RptGrd
{
	private Acesso acesso;
	private DlgProgresso progress;
	private String cmd = "";
	private String ano;
	/**
	 * Inserted right after the last join in getRelatorio and followed directly by " and (", so it
	 * must be a complete WHERE clause with at least one condition.
	 */
	private String where;
	/**
	 * Appended at the very end of the main query, so it must be empty or start with a space and a
	 * further condition.
	 */
	private String and;
	private String titulo;
	private String orgao;
	/**
	 * True opens an on-screen viewer; false prints straight away with no print dialog.
	 */
	private Boolean ver_tela = true;
	/**
	 * A value of 2 selects grd.jasper; every other value selects grd3via.jasper.
	 */
	private int via;

	/**
	 * The progress dialog becomes visible here, before any query runs, and it stays open until
	 * exibirRelatorio disposes it.
	 */
	public RptGrd(Dialog dlg, Acesso acessoBd, Boolean visualizar, String where, String and, String titulo, int via)
	{
		acesso = acessoBd;
		ver_tela = visualizar;
		this.where = where;
		this.and = and;
		this.titulo = titulo;
		this.via = via;
		// Created with a range of zero to zero; getRelatorio sets the maximum later from the row
		// count.
		progress = new DlgProgresso(dlg, 0, 0);
		progress.getLabel().setText("Preparando relatório...");
		progress.setMinProgress(0);
		progress.setVisible(true);
		// Paints the dialog now so the label shows before the blocking queries that follow.
		progress.update(progress.getGraphics());
	}

	public void exibirRelatorio()
	{
		InputStream gif_data = null;
		String cidade = null;
		String estado = null;
		String setor = null;
		String nome_orgao = null;
		// The detail rows are loaded first, and the progress bar advances during this step, before
		// the header data is read.
		List lista = getRelatorio();
		JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
		String sql =
			"SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO " +
			"WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
		EddyDataSource.Query qry = acesso.newQuery(sql);
		byte[] brasao_bytes = null;
		try
		{
			// Reads only the first row for the current organ. If the row is missing or a read
			// fails, the exception is logged here and the name, city, state and logo stay null,
			// but the report is still filled.
			qry.next();
			nome_orgao = qry.getString(1);
			cidade = qry.getString(3);
			estado = qry.getString(4);
			brasao_bytes = qry.getBytes(2);
		}
		catch (Exception e)
		{
			System.out.println("Falha ao obter orgao. " + e);
		}
		ImageIcon brasao = new ImageIcon();
		// An empty ImageIcon is kept when no crest bytes were read, and the "logo" parameter is
		// then left out.
		if (brasao_bytes != null)
		{
			brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
		}
		// Made from the user's name, " - ", and today's date as converted by
		// Util.parseSqlToBrDate.
		String usuario_data = Global.Usuario.nome + " - ";
		usuario_data += Util.parseSqlToBrDate( new Date());
		Map parametros = new HashMap();
		parametros.put("titulo", titulo);
		parametros.put("municipio", nome_orgao);
		if (brasao_bytes != null)
		{
			parametros.put("logo", brasao.getImage());
		}
		parametros.put("orgao", nome_orgao);
		parametros.put("empresa", Global.getRodape());
                parametros.put("usuario_data", usuario_data);
		parametros.put("estado", estado);
                parametros.put("setor", setor);
		parametros.put("exercicio", String.valueOf(Global.exercicio));
		if (brasao_bytes != null)
		{
			parametros.put("img", gif_data);
		}
		JasperPrint impressao = null;
		InputStream input = null;
		try
		{   
                    if (via == 2)
                    {
                        input = this.getClass().getResourceAsStream("/rpt/grd.jasper");                        
                    }
                    else
                    {
                        input = this.getClass().getResourceAsStream("/rpt/grd3via.jasper");                        
                    }
                    // Any exception from loading the layout, filling or printing is caught below,
                    // which shows an error dialog and logs the cause.
                    impressao = JasperFillManager.fillReport(input, parametros, ds);
                    if (ver_tela)
                    {
                    	// The false argument makes closing the viewer leave the application
                    	// running.
                    	JasperViewer viewer = new JasperViewer(impressao, false);
                    	viewer.setVisible(true);
                    }
                    else
                    {
                    	// Hidden before printing so the dialog does not sit over the printing
                    	// process; printReport with false skips the print dialog.
                    	progress.setVisible(false);
                    	JasperPrintManager.printReport(impressao, false);
                    }
               
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro",
				JOptionPane.ERROR_MESSAGE);
			System.out.println("Falha ao gerar relatorio. " + e);
		}
		finally
		{
			// Closed in finally so the resource stream is released on both success and failure;
			// close errors are ignored.
			if (input != null)
			{
				try
				{
					input.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		// Reached after both the success and the caught-failure paths, because every exception
		// inside the try is handled above.
		progress.dispose();
	}

	/**
	 * Returns one Tabela per distinct result row. The inner join with CONTABIL_RETENCAO keeps only
	 * commitments that have a retention row. DISTINCT merges the duplicate rows that several
	 * retentions would produce, since no retention column is selected.
	 */
	public List getRelatorio()
	{
		List lista = new ArrayList();
		// When no annulled liquidation exists, coalesce falls back to the retention's own
		// liquidation id, so the comparison is true and every retention passes. Retentions with no
		// liquidation also pass through the is null branch.
		String sql = "" +
			"SELECT distinct L.DATA, L.ID_LIQUIDACAO, F.NOME, F.ENDERECO, F.BAIRRO, F.CIDADE, F.CPF_CNPJ,\n" +
			"E.ID_REGEMPENHO, E.ID_EMPENHO, E.VALOR, L.DOCUMENTO, F.NUMERO AS NUM_FORNECEDOR, E.NUMERO, FH.ID_FICHA, " +
                        "FH.ID_UNIDADE, U.NOME AS SETOR, E.TIPO_DESPESA\n" +
			"FROM CONTABIL_LIQUIDACAO L\n" +
			"INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n" +
			"inner join CONTABIL_RETENCAO R on R.ID_REGEMPENHO = E.ID_REGEMPENHO\n" +
                        "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND " +
                        "FH.ID_EXERCICIO = E.ID_EXERCICIO\n" +
                        "INNER JOIN CONTABIL_UNIDADE U ON U.ID_UNIDADE = FH.ID_UNIDADE AND U.ID_EXERCICIO = FH.ID_EXERCICIO\n" +
			"INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n" +
			// considera apenas retencoes a partir da ultima liquidacao anulada
			where + " and (R.ID_LIQUIDACAO >= coalesce((select max(LL.ID_LIQUIDACAO) from " +
			"CONTABIL_LIQUIDACAO LL where LL.ID_REGEMPENHO = R.ID_REGEMPENHO and " +
			"LL.ANULACAO = 'S'), R.ID_LIQUIDACAO) or R.ID_LIQUIDACAO is null)" + and;
		System.out.println(sql);
		EddyDataSource.Query qry = acesso.newQuery(sql);
		// The maximum equals the row count, so each loop pass moves the bar by one.
		progress.setMaxProgress(qry.getRowCount());
		int i = 0;
		while (qry.next())
		{
			progress.setProgress(++i);
			Tabela tab = new Tabela();
			// An empty DATA value stays an empty string instead of being converted.
			tab.setData((!qry.getString("DATA").equals("")) ?
				Util.parseSqlToBrDate(qry.getString("DATA")) : "");
			tab.setNome(qry.getString("NOME"));
			tab.setCodigo(Util.formatar("0000", qry.getInt("ID_LIQUIDACAO")));

			// The retention total is keyed by ID_REGEMPENHO, while the annulled amount is keyed by
			// ID_EMPENHO, NUMERO and the annulment type.
			double vl_retencao = getTotal(qry.getInt("ID_REGEMPENHO"));
			double vl_anulado = getTotalAnulado(qry.getInt("ID_EMPENHO"), qry.getString("TIPO_DESPESA"), qry.getInt("NUMERO"));
			tab.setValor(qry.getDouble("VALOR") - vl_anulado);
                        
                        getValorComRetencao(qry.getInt("ID_EMPENHO"), qry.getInt("NUMERO"), qry.getString("TIPO_DESPESA"));                        
                        // Example: VALOR 1000, annulled 200 and retention 300 give a net value of
                        // 500 and a total of 300. With a retention of 900 the result is -100, so
                        // the net value and the total are both set to 0.
                        if ((qry.getDouble("VALOR") - vl_anulado - vl_retencao) < 0)
                        {      
                            tab.setTotal(new Double(0));
                            tab.setVl_liquido(new Double(0));
                        }
                        else
                        {
                            tab.setVl_liquido(qry.getDouble("VALOR") - vl_anulado - vl_retencao);
		            tab.setTotal(vl_retencao);
                        }
                         
			//O valor liquido sera elaborado sobre a != entre o valor/vr anulado/retencao
			String num =qry.getString("NUM_FORNECEDOR");
			// A non-empty supplier number is appended after a comma, as in "street, 10"; otherwise
			// the address is used as it stands.
			if (!num.equals(""))
			{
				tab.setEndereco(qry.getString("ENDERECO") + ", " + num);
			}
			else
			{
				tab.setEndereco(qry.getString("ENDERECO"));

			}
			tab.setBairro(qry.getString("BAIRRO"));
			tab.setCidade(qry.getString("CIDADE"));
			tab.setCpf_cnpj(qry.getString("CPF_CNPJ"));
			tab.setEmpenho(Util.formatar("0000", qry.getInt("ID_EMPENHO")));
			tab.setDocumento(qry.getString("DOCUMENTO"));
			// Holds several lines, one per retention, as built by getFicha.
			tab.setFicha(getFicha(qry.getInt("ID_REGEMPENHO")));
                        // Joins "FH.:", the budget record id, the unit id masked as ##.##.## and
                        // the unit name.
                        tab.setSetor("FH.:" + qry.getString("ID_FICHA") + " " + 
                            Util.mascarar("##.##.##", qry.getString("ID_UNIDADE")) + 
                            " " + qry.getString("SETOR"));
			lista.add(tab);
		}
		return lista;
	}

        /**
         * Adds the sum of non-annulled liquidations to the sum of annulled ones, treating the
         * second as 0.00 when there are none. It does this for the commitment that matches the id,
         * number, type, year and organ, limited to its latest non-annulled liquidation. It returns
         * 0.00 when no row matches.
         */
        private double getValorComRetencao(int id_empenho, int numero, String tipo)
        {
            String sql = 
                    "select\n" +
                    "(select sum(L2.VALOR) from CONTABIL_LIQUIDACAO L2 where L2.ID_REGEMPENHO = L.ID_REGEMPENHO AND L2.ANULACAO = 'N')\n" +
                    "+ COALESCE((SELECT SUM(L2.VALOR) FROM CONTABIL_LIQUIDACAO L2 WHERE L2.ID_REGEMPENHO = L.ID_REGEMPENHO AND L2.ANULACAO = 'S'), 0.00)\n" +
                    "\n" +
                    "from CONTABIL_LIQUIDACAO L " + 
                    "\ninner join CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO" +
                    "\ninner join FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO" +
		    "\n left join CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND " +
                    "FH.ID_EXERCICIO = E.ID_EXERCICIO" +
                    "\n left join CONTABIL_FICHA_EXTRA FE ON FE.ID_EXTRA = E.ID_EXTRA AND FE.ID_ORGAO = E.ID_ORGAO AND " +
                    "FE.ID_EXERCICIO = E.ID_EXERCICIO and FE.TIPO_FICHA = E.TIPO_FICHA" +
                    "\nwhere E.ID_EMPENHO = " + id_empenho + " AND E.NUMERO = " + numero +
                    "\nand E.ID_EXERCICIO =" + Global.exercicio + " AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " \n" +
                    "and E.TIPO_DESPESA = " + Util.quotarStr(tipo) + "\n" +
		    "and L.ID_LIQUIDACAO = (select max(LL.ID_LIQUIDACAO) from CONTABIL_LIQUIDACAO LL " +
                    "where LL.ID_REGEMPENHO = L.ID_REGEMPENHO and ll.ANULACAO = 'N') ";
                    
            EddyDataSource.Query qry = acesso.newQuery(sql);
            if (qry.next())
            {
                return qry.getDouble(1);
            }
            else
                return 0.00;
        }
	/**
	 * Sums the retentions of one commitment using the same rule as the main query: only those from
	 * the latest annulled liquidation onward, or those with no liquidation.
	 */
	private double getTotal(int id)
	{
		String sql =
			"SELECT SUM(R.VALOR)FROM CONTABIL_RETENCAO R " +
			"WHERE R.ID_REGEMPENHO = " + id + " and (R.ID_LIQUIDACAO >= " +
                        "coalesce((select max(LL.ID_LIQUIDACAO) from CONTABIL_LIQUIDACAO LL where LL.ID_REGEMPENHO = R.ID_REGEMPENHO and LL.ANULACAO = 'S'), R.ID_LIQUIDACAO)" +
			"\nor R.ID_LIQUIDACAO is null)";

		EddyDataSource.Query qry = acesso.newQuery(sql);
		qry.next();
		return qry.getDouble(1);
	}

	/**
	 * Maps the four commitment types to their annulment types; any other type is queried
	 * unchanged.
	 */
	private double getTotalAnulado(int id, String tipo_despesa, int numero)
	{
		// converte o tipo de despesa no tipo da anulacao correspondente
		if (tipo_despesa.equals("SEO"))
		{
			tipo_despesa = "SOA";
		}
		else if (tipo_despesa.equals("EMO"))
		{
			tipo_despesa = "EOA";
		}
		else if (tipo_despesa.equals("SER"))
		{
			tipo_despesa = "SRA";
		}
		else if (tipo_despesa.equals("EMR"))
		{
			tipo_despesa = "ERA";
		}
		// Negates the summed annulment values for the matching id, number, year and organ.
		String sql = 
			"select sum(E.VALOR) * -1\n" +
			"from CONTABIL_EMPENHO E \n" +
			"where E.ID_EMPENHO = " + id + "\n" +
			"and E.NUMERO = " + numero + "\n" +
			"and E.TIPO_DESPESA = " + Util.quotarStr(tipo_despesa) + "\n" +
                         "and E.ID_EXERCICIO = " + Global.exercicio +
                         "\nand E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

		EddyDataSource.Query qry = acesso.newQuery(sql);
		qry.next();
		return qry.getDouble(1);
	}

	/**
	 * Returns the negated sum of annulled liquidations for the matching commitment, limited to
	 * those dated before the given date.
	 */
	private double getLiquidacaoAnulada(int id, String data, int numero)
	{
		String sql =
			"select sum(L.VALOR) * -1\n" +
			"from CONTABIL_LIQUIDACAO L\n" +
			"inner join CONTABIL_EMPENHO E on e.ID_REGEMPENHO = l.ID_REGEMPENHO\n" +
			"where E.ID_EMPENHO = " + id + "\n" +
			"and E.NUMERO = " + numero + "\n" +
			"and L.ANULACAO = 'S'" +
			"\nand E.ID_EXERCICIO = " + Global.exercicio +
                       "\nand E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
			"\nand l.data < " + Util.quotarStr(data);

		EddyDataSource.Query qry = acesso.newQuery(sql);
		qry.next();
		return qry.getDouble(1);
	}

	/**
	 * Builds one line per retention, "FH.: id name - value" followed by a newline, with the value
	 * formatted by Util.parseSqlToBrFloat. It returns an empty string when no retention passes the
	 * filter.
	 */
	private String getFicha(int id)
	{
		String sql =
		  	"SELECT F.ID_EXTRA, F.NOME, R.VALOR\n" +
		  	"FROM CONTABIL_RETENCAO R\n" +
		  	"INNER JOIN CONTABIL_FICHA_EXTRA F ON F.ID_EXTRA = R.ID_EXTRA AND F.ID_ORGAO = R.ID_ORGAO AND F.ID_EXERCICIO = R.ID_EXERCICIO AND F.TIPO_FICHA = R.TIPO_FICHA\n" +
			"WHERE R.ID_REGEMPENHO = " + id  +  " and (R.ID_LIQUIDACAO >= coalesce((select max(LL.ID_LIQUIDACAO) from " +
			"CONTABIL_LIQUIDACAO LL where LL.ID_REGEMPENHO = R.ID_REGEMPENHO and " +
			"LL.ANULACAO = 'S'), R.ID_LIQUIDACAO) or R.ID_LIQUIDACAO is null)";
		System.out.println(sql);
		EddyDataSource.Query qry = acesso.newQuery(sql);		
		String ficha = "";
		while (qry.next())
		{
			ficha += "FH.: " + qry.getString(1) + " " + qry.getString(2) + " - "
				+ Util.parseSqlToBrFloat(qry.getDouble(3))
			+ "\n";
		}
		return ficha;
	}

	/**
	 * A bean read by JRBeanCollectionDataSource through its getters, so the property names must
	 * match the fields the Jasper layouts use. multa and juros are never set by getRelatorio and
	 * stay 0.0.
	 */
	public class Tabela
	{
		private String codigo;
		private String data;
		private String nome;
		private String endereco;
		private String bairro;
		private String cidade;
		private String cpf_cnpj;
		private String documento;
		private String empenho;
		private String ficha;
		private String setor;
		private double valor;
		private double multa;
		private double juros;
		/**
		 * Set by getRelatorio to the retention total, or to 0 when the net value would be
		 * negative.
		 */
		private double total;
		/**
		 * Commitment value minus the annulled amount and the retentions, never below 0 as set by
		 * getRelatorio.
		 */
		private  double vl_liquido;
		
		

		public String getData()
		{
			return data;
		}

		public void setData(String data)
		{
			this.data = data;
		}

		public String getNome()
		{
			return nome;
		}

		public void setNome(String nome)
		{
			this.nome = nome;
		}

		public String getEndereco()
		{
			return endereco;
		}

		public void setEndereco(String endereco)
		{
			this.endereco = endereco;
		}

		public String getBairro()
		{
			return bairro;
		}

		public void setBairro(String bairro)
		{
			this.bairro = bairro;
		}

		public String getCidade()
		{
			return cidade;
		}

		public void setCidade(String cidade)
		{
			this.cidade = cidade;
		}

		public String getCpf_cnpj()
		{
			return cpf_cnpj;
		}

		public void setCpf_cnpj(String cpf_cnpj)
		{
			this.cpf_cnpj = cpf_cnpj;
		}

		public String getDocumento()
		{
			return documento;
		}

		public void setDocumento(String documento)
		{
			this.documento = documento;
		}

		public String getEmpenho()
		{
			return empenho;
		}

		public void setEmpenho(String empenho)
		{
			this.empenho = empenho;
		}

		public double getValor()
		{
			return valor;
		}

		public void setValor(double valor)
		{
			this.valor = valor;
		}

		public double getMulta()
		{
			return multa;
		}

		public void setMulta(double multa)
		{
			this.multa = multa;
		}

		public double getJuros()
		{
			return juros;
		}

		public void setJuros(double juros)
		{
			this.juros = juros;
		}

		public double getTotal()
		{
			return total;
		}

		public void setTotal(double total)
		{
			this.total = total;
		}

		public String getCodigo()
		{
			return codigo;
		}

		public void setCodigo(String codigo)
		{
			this.codigo = codigo;
		}

		public String getFicha()
		{
			return ficha;
		}

		public void setFicha(String ficha)
		{
			this.ficha = ficha;
		}

        /**
         * @return the setor
         */
        public String getSetor() {
            return setor;
        }

        /**
         * @param setor the setor to set
         */
        public void setSetor(String setor) {
            this.setor = setor;
        }

		public double getVl_liquido()
		{
			return vl_liquido;
		}

		public void setVl_liquido(double vl_liquido)
		{
			this.vl_liquido = vl_liquido;
		}
                

       
	}
	
}
