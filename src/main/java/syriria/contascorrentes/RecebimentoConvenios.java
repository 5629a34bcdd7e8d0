package syriria.contascorrentes;

import syriria.LogInterface;
import syriria.cadastroscontabeis.xml.CNPJ_;
import syriria.cadastroscontabeis.xml.CPF_;
import syriria.cadastroscontabeis.xml.IdentificacaoEspecial_;
import syriria.cadastroscontabeis.xml.IdentificacaoInscricaoGenerica_;
import syriria.contascorrentes.xml.RecebimentoConvenios_;
import syriria.ppl.xml.MovimentoContabil_;

import componente.Acesso;
import componente.EddyConnection;

import contabil.Global;
import contabil.TipoItemLog;

import eddydata.sql.Conjunto;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecebimentoConvenios {

    /**
     * Connection on which both queries are prepared.
     */
    private EddyConnection transacao;
    /**
     * Reference month: with calcularSaldoAnterior it is an upper bound, otherwise the only month
     * read; in exportar, rows of earlier months become opening balance.
     */
    private int mes;
    private LogInterface log;
    private boolean validar;
    private StringBuffer contas;
    private boolean calcularSaldoAnterior;
    /**
     * Ledger accounts both queries filter on; because this is a set, adding the same two codes on
     * each exportar call leaves it unchanged.
     */
    private Set<String> contasContabeis = new HashSet<String>();
    /**
     * Appended directly after "in" in both queries, so its text form must be a parenthesized SQL
     * list.
     */
    private Conjunto orgaos;
    /**
     * Fiscal year, bound as the first parameter of both queries.
     */
    private int id_exercicio;	


    /**
     * Stores the settings only; no query runs until exportar is called.
     */
    public RecebimentoConvenios(EddyConnection transacao, int id_exercicio, Conjunto orgaos, int mes, LogInterface log, boolean validar, Acesso acesso, boolean calcularSaldoAnterior) {
        this.transacao = transacao;
		this.id_exercicio = id_exercicio;
        this.orgaos = orgaos;
        this.mes = mes;
        this.log = log;
        this.validar = validar;
        this.calcularSaldoAnterior = calcularSaldoAnterior;
    }

	
    /**
     * Todos os lançamentos avisados estão com os convênios cadastrados?
     */
    private boolean todosValidos(List<ContaCorrente> entradas) throws SQLException {
        // Stays true only if no row fails any check below; each failing row is logged and skipped,
        // so every problem is reported instead of stopping at the first.
        boolean saida = true;

        // The convenio is found through whichever join branch matches the entry type: revenue
        // entries go through CONTABIL_LANCTO_RECEITA, QCO, PGO, PGA and VAR entries through the
        // diary's own convenio column, and ABE entries through the opening record or, when none
        // exists, through the variation with the same id. CPF/CNPJ and supplier type come from the
        // convenio, falling back to the supplier. The month filter uses <= in January or when
        // computing the previous balance, so earlier months are checked too; otherwise only the
        // given month is.
        String sql =
        "select distinct\n" +
        "O.ID_TRIBUNAL,\n" +
        "coalesce(C.CPF_CNPJ, F.CPF_CNPJ) as CPF_CNPJ,\n" +
        "coalesce(C.ID_TIPO_FORNECEDOR, F.ID_TIPO) as ID_TIPO,\n" +
        "P.ID_REGPLANO,\n" +
        "P.ID_PLANO,\n" +
        "C.ID_CONVENIO,\n" +
        "LR.ID_LANCTO,\n" +
        "C.DT_VIGENCIA_FINAL as DATA_RECEBIMENTO,\n" +
        "D.ID_LANCTO as ID_DIARIO,\n" +
        "D.ID_REGEMPENHO,\n"+
        "D.TIPO\n"+
        "from CONTABIL_DIARIO D\n" +
        "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = D.ID_CREDORA or P.ID_REGPLANO = D.ID_DEVEDORA\n" +
        "left join CONTABIL_ORGAO O on O.ID_ORGAO = D.ID_ORGAO\n" +
        "left join CONTABIL_LANCTO_RECEITA LR on LR.ID_LANCTO = D.ID_LANCTO and LR.TIPO = D.TIPO\n" +
        "left join CONTABIL_ABERTURA AB on AB.ID_ABERTURA = D.ID_LANCTO and D.TIPO = 'ABE'\n" +
        "left join CONTABIL_CONVENIO C on (C.ID_CONVENIO = LR.ID_CONVENIO and C.ID_ORGAO = LR.ID_ORGAO) " +
		"or (D.TIPO = 'QCO' and C.ID_CONVENIO = D.ID_CONVENIO and C.ID_ORGAO = D.ID_ORGAO) "+
        "or (AB.ID_CONVENIO = C.ID_CONVENIO and AB.ID_ORGAO = C.ID_ORGAO and D.TIPO = 'ABE')" +
		"or (D.ID_CONVENIO = C.ID_CONVENIO and D.ID_ORGAO = C.ID_ORGAO and D.TIPO in ('PGO', 'PGA'))" +
		"or (D.ID_CONVENIO = C.ID_CONVENIO and D.ID_ORGAO = C.ID_ORGAO and D.TIPO = 'VAR') " +
		"or (AB.ID_ABERTURA is null and C.ID_ORGAO = D.ID_ORGAO and C.ID_CONVENIO = (select V.ID_CONVENIO from CONTABIL_VARIACAO V where V.ID_ORGAO = D.ID_ORGAO and V.ID_EXERCICIO = D.ID_EXERCICIO and V.ID_VARIACAO = D.ID_LANCTO and D.TIPO = 'ABE'))\n" +
        "left join FORNECEDOR F on F.ID_FORNECEDOR = D.ID_FORNECEDOR and F.ID_ORGAO = D.ID_ORGAO\n" +
        "where D.ID_ORGAO in " + orgaos + " and D.ID_EXERCICIO = ? and P.ID_PLANO in " + contas + " and D.MES " + (mes == 1 || calcularSaldoAnterior?"<=":"=") + " ?";

        System.out.println(sql);

        PreparedStatement ps = transacao.prepareStatement(sql);
        ps.setInt(1, id_exercicio);
        ps.setInt(2, mes);
        ResultSet rs = ps.executeQuery();

        while (rs.next()) {

            RecebimentoConvenios_ cf = new RecebimentoConvenios_();

            String cpf_cnpj = rs.getString("CPF_CNPJ");
            String id_convenio = rs.getString("ID_CONVENIO");

            // A null type means neither a convenio supplier type nor a supplier record was found;
            // VAR entries are reported by diary id, others by revenue entry id.
            if( rs.getString("ID_TIPO") == null ) {
                if( rs.getString("TIPO").equals("VAR")) {
                    log.addLogItem("Recebimento convênios - Conta: " + rs.getString("ID_PLANO"), "Lançamento sem convênio ou convênio sem tipo de fornecedor.", "Id. variação: " + rs.getInt("ID_DIARIO") + (id_convenio==null?"":"; Convênio: " + id_convenio), TipoItemLog.Critico);
    			} else {
    				log.addLogItem("Recebimento convênios - Conta: " + rs.getString("ID_PLANO"), "Lançamento sem convênio ou convênio sem tipo de fornecedor.", "Id. receita: " + rs.getInt("ID_LANCTO") + (id_convenio==null?"":"; Convênio: " + id_convenio), TipoItemLog.Critico);
    			}
                saida = false;
                continue;
            }

            int id_tipo = rs.getInt("ID_TIPO");

            boolean problemaId = false;

            try {
                // Types 1, 2 and 3 map to CNPJ, CPF and special identification; any other type
                // becomes a generic inscription carrying the type number. The three caught
                // exceptions, nested in the CPF, CNPJ and special identification classes, mark the
                // row as a supplier identification problem.
                switch( id_tipo ) {
                case 1: cf.getCredor().setCNPJ( new CNPJ_( cpf_cnpj )); break;
                case 2: cf.getCredor().setCPF( new CPF_( cpf_cnpj )); break;
                case 3: cf.getCredor().setIdentificacaoEspecial( new IdentificacaoEspecial_( cpf_cnpj )); break;
                default: cf.getCredor().setInscricaoGenerica( new IdentificacaoInscricaoGenerica_( id_tipo, cpf_cnpj )); break;
                }
            } catch (CPF_.CPFInvalidoException ex) {            
                problemaId = true;
            } catch (IdentificacaoEspecial_.IdentificacaoEspecialInvalidaException ex) {
                problemaId = true;
            } catch (CNPJ_.CNPJInvalidoException ex) {
                problemaId = true;
            }

            if( problemaId ) {
                if( rs.getString("TIPO").equals("VAR")) {
					String id = "Id. variação: " + rs.getString("ID_DIARIO") + " CPF/CNPJ: " + cpf_cnpj + " Tipo pessoa: " + id_tipo;
					log.addLogItem("Recebimento convênios - Conta: " + rs.getString("ID_PLANO"), "Problema na identificação do fornecedor.", id, TipoItemLog.Critico);                
				} else {
					String id = "Id. receita: " + rs.getString("ID_LANCTO") + " CPF/CNPJ: " + cpf_cnpj + " Tipo pessoa: " + id_tipo;
					log.addLogItem("Recebimento convênios - Conta: " + rs.getString("ID_PLANO"), "Problema na identificação do fornecedor.", id, TipoItemLog.Critico);
                }
                saida = false;
                continue;
            }

            // Entries without a convenio are reported by the id that matters for their type: the
            // diary id for VAR and ABE, the commitment id for types starting with PG, and the
            // revenue entry id otherwise.
            if( id_convenio == null || id_convenio.length() == 0) {
				if( rs.getString("TIPO").equals("VAR")) {
					log.addLogItem("Recebimento convênios - Conta: " + rs.getString("ID_PLANO"), "Variação sem convênio.", "Id. variação: " + rs.getString("ID_DIARIO"), TipoItemLog.Critico);
				} else if( rs.getString("TIPO").equals("ABE")) {
					log.addLogItem("Recebimento convênios - Conta: " + rs.getString("ID_PLANO"), "Abertura sem convênio.", "Id. abertura: " + rs.getString("ID_DIARIO"), TipoItemLog.Critico);
				} else if( rs.getString("TIPO").substring(0,2).equals("PG")) {
					log.addLogItem("Recebimento convênios - Conta: " + rs.getString("ID_PLANO"), "Empenho sem convênio.", "Id.: " + rs.getString("ID_REGEMPENHO"), TipoItemLog.Critico);
				} else {
					log.addLogItem("Recebimento convênios - Conta: " + rs.getString("ID_PLANO"), "Receita sem convênio.", "Id. receita: " + rs.getString("ID_LANCTO"), TipoItemLog.Critico);
                }
                saida = false;
				continue;
            }

            cf.setEntidade(rs.getInt("ID_TRIBUNAL"));
            cf.setContaContabil(rs.getString("ID_PLANO"));

            Date dt = rs.getDate("DATA_RECEBIMENTO");

            // The convenio id is read as four characters of number followed by four digits of
            // year, so "00420007" gives number "0042" and year 7. Ids shorter than eight
            // characters or with a non-numeric year throw and are logged as invalid.
            try {
				cf.getNumeroConvenio().setNumero(id_convenio.substring(0, 4));
				cf.getNumeroConvenio().setAno(new Integer(id_convenio.substring(4,8)));
			} catch (Exception ex) {
				log.addLogItem("Recebimento convênios - Conta: " + rs.getString("ID_PLANO"), "Convênio da receita inválido.", "Id. receita: " + rs.getString("ID_LANCTO"), TipoItemLog.Critico);
            	saida = false;
            	continue;
            }

            // The convenio's final validity date is what gets reported as the receipt date, so an
            // entry without it fails validation.
            if( dt == null) {
                log.addLogItem("Recebimento convênios - Conta: " + rs.getString("ID_PLANO"), "Convênio sem data de vigência final.", "Id. receita: " + rs.getString("ID_LANCTO") + "; Convênio: " + cf.getNumeroConvenio() , TipoItemLog.Critico);
                saida = false;
                continue;
            } 

            cf.setDataRecebimento(dt);

            // Records are collected only in validation mode; in export mode this method only
            // reports problems and returns the verdict.
            if( validar ) {

                entradas.add(cf);
                                    
            }
        }

        ps.close();

        return saida;
    }

    /**
     * Adds to entradas either the validated records (validation mode) or, when every entry is
     * valid, the merged export records; if any check failed, nothing comes from the export query.
     */
    public void exportar(List<ContaCorrente> entradas) throws SQLException {
        contasContabeis.add("894610200");
        contasContabeis.add("894620200");

        // Rebuilt on every call so the list matches the current set; the first code opens the
        // parenthesis and each later one is prefixed with a comma.
        contas = new StringBuffer();

        for(String conta : contasContabeis) {
            if( contas.length() == 0 ) {
                contas.append("('").append(conta).append("'");
            } else {
                contas.append(", '").append(conta).append("'");
            }
        }

        contas.append(")");

        // Keyed by the record's current-account id so that rows with the same key add into a
        // single record.
        Map<String, ContaCorrente> recebimento_convenio = new HashMap<String, ContaCorrente>();

        if( todosValidos(entradas) && !validar) {

            // Unlike validation, this query uses <= only when calcularSaldoAnterior is set, not
            // for January. A row qualifies if either its debit or its credit account is in the
            // list.
            String sql = new StringBuilder()
                    .append("select\n")
                    .append("NATUREZA_DEBITO,\n")
                    .append("NATUREZA_CREDITO,\n")
                    .append("ID_PLANO_DEBITO,\n")
                    .append("ID_PLANO_CREDITO,\n")
                    .append("ID_TRIBUNAL,\n")
                    .append("CPF_CNPJ,\n")
                    .append("ID_TIPO,\n")
                    .append("ID_CONVENIO,\n")
                    .append("DATA_RECEBIMENTO,\n")
                    .append("DATA_RECEBIMENTO2,\n")
                    .append("VALOR,\n")
                    .append("MES\n")
                    .append("from SYRIRIA_RECEBIMENTO_CONVENIO where ID_ORGAO in ").append(orgaos).append(" and ID_EXERCICIO = ? and ")
                    .append("(ID_PLANO_CREDITO in ").append(contas   )
                    .append(" or ID_PLANO_DEBITO in ").append(contas).append(")")
                    .append(" and MES ").append(calcularSaldoAnterior?"<=":"=").append(" ?").toString();

            PreparedStatement ps = transacao.prepareStatement(sql);
            try {
            ps.setInt(1, id_exercicio);
            ps.setInt(2, mes);

            ResultSet rs = ps.executeQuery();
            while( rs.next() ) {
                String id_debito = rs.getString("ID_PLANO_DEBITO");
                String id_credito = rs.getString("ID_PLANO_CREDITO");
                
                // A row may feed both branches when both of its accounts are listed, producing one
                // debit-side and one credit-side record.
                if( contasContabeis.contains(id_debito)) {

                    RecebimentoConvenios_ rc = new RecebimentoConvenios_();
                    rc.setContaContabil(id_debito);

                    String cpf_cnpj = rs.getString("CPF_CNPJ");
                    String id_convenio = rs.getString("ID_CONVENIO");
                    
                    double vl_inicial;
                    double vl = rs.getDouble("VALOR");

                    // Rows before the reference month count as opening balance and the rest as
                    // movement: with mes 3, a row of month 1 worth 100 gives opening 100 and
                    // movement 0, while a row of month 3 worth 50 gives opening 0 and movement 50.
                    if( rs.getInt("MES") < mes ) {
                        vl_inicial = vl;
                        vl = 0;
                    } else {
                        vl_inicial = 0;
                    }

                    int id_tipo = rs.getInt("ID_TIPO");

                    try {
                        // Types 1 to 9 are accepted here. Any other type is logged, and the
                        // continue moves on to the next result row, which also skips the credit
                        // branch for this row. Any exception from the identification constructors
                        // is rethrown as a RuntimeException that ends the export, with the
                        // statement still closed by the finally block.
                        switch( id_tipo ) {
                        case 1: rc.getCredor().setCNPJ( new CNPJ_( cpf_cnpj )); break;
                        case 2: rc.getCredor().setCPF( new CPF_( cpf_cnpj )); break;
                        case 3: rc.getCredor().setIdentificacaoEspecial( new IdentificacaoEspecial_( cpf_cnpj )); break;
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9: rc.getCredor().setInscricaoGenerica(new IdentificacaoInscricaoGenerica_ (id_tipo, cpf_cnpj )); break;
                        default: log.addLogItem("Recebimento Convênio - Conta: " + id_debito, "Problema na identificação do fornecedor.", "Convênio: " + id_convenio, TipoItemLog.Critico);continue;
                        }
                    } catch (Exception ex) {
                        throw new RuntimeException(ex);
                    }

                    rc.setEntidade(rs.getInt("ID_TRIBUNAL"));

                    // The debit side takes DATA_RECEBIMENTO and the credit side DATA_RECEBIMENTO2.
                    Date dt = rs.getDate("DATA_RECEBIMENTO");

                    // Missing or short convenio ids are skipped here without a log entry, which
                    // also skips the credit branch of the same row.
                    if( id_convenio == null || id_convenio.length() < 8 ) 
                        continue;

                    rc.getNumeroConvenio().setNumero(id_convenio.substring(0, 4));
                    rc.getNumeroConvenio().setAno(new Integer(id_convenio.substring(4,8)));

                    if( rc != null ) {
                        rc.setDataRecebimento(dt);
                    }

                    // The debit side passes its values in the second and fourth positions and the
                    // credit side in the first and third; the last argument is whether this side's
                    // nature is "C". Only records for which this call returns true are stored or
                    // accumulated.
                    if( MovimentoContabil_.fixarMovimentoContabil(rc.getMovimentoContabil(), 0, vl_inicial, 0, vl, rs.getString("NATUREZA_DEBITO").equals("C")) ) {

                        ContaCorrente cc = recebimento_convenio.get(rc.getIdCorrente());

                        // The first record for a key is stored as it is; later ones only add their
                        // movement into it.
                        if( cc == null) {
                            recebimento_convenio.put(rc.getIdCorrente(), rc);
                        } else {
                            MovimentoContabil_.acumular(cc.getMovimentoContabil(), rc.getMovimentoContabil());
                        }

                    }

                }

                // Same steps as the debit branch, applied to the credit account.
                if( contasContabeis.contains(id_credito)) {

                    RecebimentoConvenios_ rc = new RecebimentoConvenios_();
                    rc.setContaContabil(id_credito);

                    String cpf_cnpj = rs.getString("CPF_CNPJ");
                    String id_convenio = rs.getString("ID_CONVENIO");

                    double vl_inicial;
                    double vl = rs.getDouble("VALOR");

                    if( rs.getInt("MES") < mes ) {
                        vl_inicial = vl;
                        vl = 0;
                    } else {
                        vl_inicial = 0;
                    }

                    int id_tipo = rs.getInt("ID_TIPO");

                    try {
                        switch( id_tipo ) {
                        case 1: rc.getCredor().setCNPJ( new CNPJ_( cpf_cnpj )); break;
                        case 2: rc.getCredor().setCPF( new CPF_( cpf_cnpj )); break;
                        case 3: rc.getCredor().setIdentificacaoEspecial( new IdentificacaoEspecial_( cpf_cnpj )); break;
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9: rc.getCredor().setInscricaoGenerica(new IdentificacaoInscricaoGenerica_ (id_tipo, cpf_cnpj )); break;
                        default: log.addLogItem("Recebimento Convênio - Conta: " + id_credito, "Problema na identificação do fornecedor.", "Convênio: " + id_convenio, TipoItemLog.Critico); continue;
                        }
                    } catch (Exception ex) {
                        throw new RuntimeException(ex);
                    }

                    rc.setEntidade(rs.getInt("ID_TRIBUNAL"));

                    // The credit side's receipt date comes from the second date column.
                    Date dt = rs.getDate("DATA_RECEBIMENTO2");

                    if( id_convenio == null || id_convenio.length() < 8 )
                        continue;

                    rc.getNumeroConvenio().setNumero(id_convenio.substring(0, 4));
                    rc.getNumeroConvenio().setAno(new Integer(id_convenio.substring(4,8)));

                    if( rc != null) {
                        rc.setDataRecebimento(dt);
                    }

                    // Values go in the first and third positions, mirroring the debit-side call.
                    if( MovimentoContabil_.fixarMovimentoContabil(rc.getMovimentoContabil(), vl_inicial, 0 , vl, 0, rs.getString("NATUREZA_CREDITO").equals("C"))) {

                        ContaCorrente cc = recebimento_convenio.get(rc.getIdCorrente());

                        if( cc == null ) {
                            recebimento_convenio.put(rc.getIdCorrente(), rc);
                        } else {
                            MovimentoContabil_.acumular(cc.getMovimentoContabil(), rc.getMovimentoContabil());
                        }

                    }
                    
                }

            }

            } finally {
                // Closing the statement prepared above also closes its result set.
                ps.close();
            }

            // Only the merged records are added, one per current-account id, in the map's
            // unspecified order.
            entradas.addAll( recebimento_convenio.values());

            recebimento_convenio = null;
            System.gc();

        }

    }

}
