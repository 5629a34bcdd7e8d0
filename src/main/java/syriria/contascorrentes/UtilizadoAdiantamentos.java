/*
 * Builds current-account entries for the advance-utilization account by querying
 * SYRIRIA_UTILIZADO_ADIANTAMENTO for the chosen organs, year and month, and appends them to the
 * caller's list. The constructor fixes the query inputs and the single account code. exportar runs
 * one prepared statement and, for every row whose debit or credit account is that code, fills an
 * UtilizadoAdiantamentos_ with budget entity, commitment number, date and creditor. Rows whose
 * creditor document is rejected are logged as critical and dropped. Entries sharing a
 * getIdCorrente key are merged by accumulating their accounting movement, so each key yields one
 * entry.
 */
package syriria.contascorrentes;

import syriria.LogInterface;
import syriria.cadastroscontabeis.xml.CNPJ_;
import syriria.cadastroscontabeis.xml.CPF_;
import syriria.cadastroscontabeis.xml.IdentificacaoEspecial_;
import syriria.cadastroscontabeis.xml.IdentificacaoInscricaoGenerica_;
import syriria.contascorrentes.xml.UtilizadoAdiantamentos_;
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

/**
 * Movimentação de adiantamentos. Extrai as movimentações ocorridas com os saldos
 * das contas de adiantamentos.
 */
public class UtilizadoAdiantamentos {
    
    /**
     * Connection used to prepare the single query in exportar; it is not closed by this class.
     */
    private EddyConnection transacao;
    private int id_exercicio;
    /**
     * Appended directly after "in" in the SQL, so its string form has to be a valid SQL list; it
     * is also passed to SolucaoFornecedor when a creditor problem is logged.
     */
    private Conjunto orgaos;
    /**
     * Month being exported: bound as the second query parameter and used to split each row between
     * opening balance and movement.
     */
    private int mes;
    private LogInterface log;
    private boolean validar;
    private Conjunto contasContabeis;
    /**
     * When true the query takes every month up to mes instead of mes alone, so earlier months can
     * feed the opening balance.
     */
    private boolean calcularSaldoAnterior;
    private Acesso acesso;

    public UtilizadoAdiantamentos(EddyConnection transacao, int id_exercicio, 
                                    Conjunto orgaos, int mes, LogInterface log,
                                    boolean validar, Acesso acesso, boolean calcularSaldoAnterior) 
    {
        this.transacao = transacao;
        this.id_exercicio = id_exercicio;
        this.orgaos = orgaos;
        this.mes = mes;
        this.log = log;
        this.validar = validar;
        this.calcularSaldoAnterior = calcularSaldoAnterior;
        this.acesso = acesso;
        
        contasContabeis = new Conjunto();
        // The code is stored with single quotes so the set can be appended straight into the SQL
        // in lists; exportar strips the quotes for comparisons with row values.
        contasContabeis.addElemento("'894320000'"); // Utilização de adiantamentos.
    }
    
    public void exportar(List<ContaCorrente> entradas)
        throws SQLException
    {
        
        Map<String, ContaCorrente> adiantamentos = new HashMap<String, ContaCorrente>();
        Set<String> contasset = new HashSet<String>();
        for (int i=0; i<contasContabeis.size(); i++) {
            String s = contasContabeis.getElementoAt(i);
            // Drops the first and last character, the quotes: "'894320000'" becomes "894320000",
            // the unquoted form compared against ID_PLANO_DEBITO and ID_PLANO_CREDITO.
            contasset.add(s.substring(1, s.length()-1));
        }
        
        // The filter keeps rows where either side of the entry hits the account; the two
        // placeholders are, in order, the year and the month, which is the order bound below.
        String sql = new StringBuilder()
                .append("select \n")
                .append("NATUREZA_DEBITO,\n")
                .append("NATUREZA_CREDITO,\n")
                .append("ID_REGPLANO_DEBITO,\n")
                .append("ID_REGPLANO_CREDITO,\n")
                .append("ID_PLANO_DEBITO,\n")
                .append("ID_PLANO_CREDITO,\n")
                .append("ID_TRIBUNAL,")
                .append("ID_REGEMPENHO,\n")
                .append("ID_EMPENHO,\n")
                .append("DATA,\n")
                .append("UE,\n")
                .append("UO,\n")
                .append("ID_TIPO,\n")
                .append("ID_ORGAO,\n")
                .append("ID_EXERCICIO_EMP,\n")
                .append("CPF_CNPJ,\n")
                .append("ID_LANCTO,\n")
                .append("TIPO,\n")
                .append("VALOR,\n")
                .append("MES\n")
                .append("from SYRIRIA_UTILIZADO_ADIANTAMENTO\n")
                .append("where ID_ORGAO in ").append(orgaos)
                .append(" and ID_EXERCICIO = ? and ")
                .append("(ID_PLANO_DEBITO in ").append(contasContabeis)
                .append(" or ")
                .append("ID_PLANO_CREDITO in ").append(contasContabeis).append(")")
                .append(" and MES ").append((calcularSaldoAnterior)?"<=":"=").append(" ?")
                .toString();
        
        System.out.println(sql);
        
        PreparedStatement ps = transacao.prepareStatement(sql);
        try {
        // Parameter 1 is ID_EXERCICIO and 2 is MES, matching the order of the placeholders in the
        // SQL text.
        ps.setInt(1, id_exercicio);
        ps.setInt(2, mes);
        
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            String id_debito = rs.getString("ID_PLANO_DEBITO");
            String id_credito = rs.getString("ID_PLANO_CREDITO");
            // Each row is tested against both sides independently, so an entry that debits and
            // credits the account produces one debit entry and one credit entry.
            if (contasset.contains(id_debito))
            {
                UtilizadoAdiantamentos_ c = new UtilizadoAdiantamentos_();
                c.setContaContabil(id_debito);
                // The entity's organ comes from ID_TRIBUNAL, not from the ID_ORGAO used in the
                // filter.
                c.getEntidadeOrcamentaria().setOrgao(rs.getInt("ID_TRIBUNAL"));
                c.getEntidadeOrcamentaria().setUO(rs.getInt("UO"));
                c.getEntidadeOrcamentaria().setUE(rs.getInt("UE"));
                c.getNumeroEmpenho().setAno(rs.getInt("ID_EXERCICIO_EMP"));
                c.getNumeroEmpenho().setNumero(rs.getInt("ID_EMPENHO"));
                c.setDataPrestacaoContas(new Date(rs.getDate("DATA").getTime()));
                
                // Tratar identificação do credor.
                int id_tipo = rs.getInt("ID_TIPO");
                String cpf_cnpj = rs.getString("CPF_CNPJ");
                boolean problemaId = false;
                try {
                    // Type 1 is read as CNPJ, 2 as CPF and 3 as special identification; any other
                    // type becomes a generic inscription carrying the type code.
                    switch(id_tipo)
                    {
                        case 1: c.getCredor().setCNPJ(new CNPJ_(cpf_cnpj)); break;
                        case 2: c.getCredor().setCPF(new CPF_(cpf_cnpj)); break;
                        case 3: c.getCredor().setIdentificacaoEspecial(new IdentificacaoEspecial_(cpf_cnpj)); break;
                        default: c.getCredor().setInscricaoGenerica(new IdentificacaoInscricaoGenerica_(id_tipo, cpf_cnpj));
                    }
                } catch (CPF_.CPFInvalidoException ex) {
                    problemaId = true;
                } catch (IdentificacaoEspecial_.IdentificacaoEspecialInvalidaException ex) {
                    problemaId = true;
                } catch (CNPJ_.CNPJInvalidoException ex) {
                    problemaId = true;
                }

                // An invalid document is logged as critical with a SolucaoFornecedor for the
                // account, and continue skips the rest of this row, including the credit-side
                // check.
                if (problemaId) {
                    String id = "CPF/CNPJ: " + cpf_cnpj + " Tipo pessoa: " + id_tipo;
                    log.addLogItem(new SolucaoFornecedor(acesso, "Utilização adiantamentos - Conta: " + id_debito, mes, orgaos, id_exercicio, contasContabeis),
                            "Problema na identificação do fornecedor.",
                            id, TipoItemLog.Critico);
                    continue;
                }
                    
                double vl = rs.getDouble("VALOR");
                
                /*
                Lançamentos de meses anteriores ao exportado compõem o saldo
                inicial; os do mês exportado compõem a movimentação.
                */
                double vl_inicial ;
                // Example with mes = 5 and VALOR 100: a row from month 3 gives vl_inicial 100 and
                // vl 0; a row from month 5 gives vl_inicial 0 and vl 100. Without
                // calcularSaldoAnterior only month-5 rows arrive, so vl_inicial stays 0.
                if (rs.getInt("MES") < mes) {
                    vl_inicial = vl;
                    vl = 0;
                }
                else
                    vl_inicial = 0;
                
                // On the debit side the values go in the second and fourth arguments, with the
                // flag telling whether the debit nature is C; the entry is kept only when this
                // call returns true.
                if (MovimentoContabil_.fixarMovimentoContabil(c.getMovimentoContabil(), 
                        0, vl_inicial, 0,vl, rs.getString("NATUREZA_DEBITO").equals("C")))
                {
                    // The first entry for a getIdCorrente key is stored as is; later rows with the
                    // same key add their movement into it and are then discarded.
                    ContaCorrente cc = adiantamentos.get(c.getIdCorrente());
                    if (cc == null) {
                        adiantamentos.put(c.getIdCorrente(), c);
                    }
                    else {
                        MovimentoContabil_.acumular(cc.getMovimentoContabil(), c.getMovimentoContabil());
                    }
                }
            }
            // Mirrors the debit branch but matches ID_PLANO_CREDITO and reads the credit nature.
            if (contasset.contains(id_credito))
            {
                UtilizadoAdiantamentos_ c = new UtilizadoAdiantamentos_();
                c.setContaContabil(id_credito);
                c.getEntidadeOrcamentaria().setOrgao(rs.getInt("ID_TRIBUNAL"));
                c.getEntidadeOrcamentaria().setUO(rs.getInt("UO"));
                c.getEntidadeOrcamentaria().setUE(rs.getInt("UE"));
                c.getNumeroEmpenho().setAno(rs.getInt("ID_EXERCICIO_EMP"));
                c.getNumeroEmpenho().setNumero(rs.getInt("ID_EMPENHO"));
                c.setDataPrestacaoContas(new Date(rs.getDate("DATA").getTime()));
                
                // Tratar identificação do credor.
                int id_tipo = rs.getInt("ID_TIPO");
                String cpf_cnpj = rs.getString("CPF_CNPJ");
                boolean problemaId = false;
                try {
                    switch(id_tipo)
                    {
                        case 1: c.getCredor().setCNPJ(new CNPJ_(cpf_cnpj)); break;
                        case 2: c.getCredor().setCPF(new CPF_(cpf_cnpj)); break;
                        case 3: c.getCredor().setIdentificacaoEspecial(new IdentificacaoEspecial_(cpf_cnpj)); break;
                        default: c.getCredor().setInscricaoGenerica(new IdentificacaoInscricaoGenerica_(id_tipo, cpf_cnpj));
                    }
                } catch (CPF_.CPFInvalidoException ex) {
                    problemaId = true;
                } catch (IdentificacaoEspecial_.IdentificacaoEspecialInvalidaException ex) {
                    problemaId = true;
                } catch (CNPJ_.CNPJInvalidoException ex) {
                    problemaId = true;
                }

                // Same handling as on the debit side: log as critical and move to the next row.
                if (problemaId) {
                    String id = "CPF/CNPJ: " + cpf_cnpj + " Tipo pessoa: " + id_tipo;
                    log.addLogItem(new SolucaoFornecedor(acesso, "Utilização adiantamentos - Conta: " + id_credito, mes, orgaos, id_exercicio, contasContabeis),
                            "Problema na identificação do fornecedor.",
                            id, TipoItemLog.Critico);
                    continue;
                }
                    
                double vl = rs.getDouble("VALOR");
                
                /*
                Lançamentos de meses anteriores ao exportado compõem o saldo
                inicial; os do mês exportado compõem a movimentação.
                */
                double vl_inicial ;
                if (rs.getInt("MES") < mes) {
                    vl_inicial = vl;
                    vl = 0;
                }
                else
                    vl_inicial = 0;
                
                // Credit rows place the values in the first and third arguments, the opposite
                // positions from the debit branch, and test NATUREZA_CREDITO.
                if (MovimentoContabil_.fixarMovimentoContabil(c.getMovimentoContabil(), 
                        vl_inicial, 0, vl, 0, rs.getString("NATUREZA_CREDITO").equals("C")))
                {
                    ContaCorrente cc = adiantamentos.get(c.getIdCorrente());
                    if (cc == null) {
                        adiantamentos.put(c.getIdCorrente(), c);
                    }
                    else {
                        MovimentoContabil_.acumular(cc.getMovimentoContabil(), c.getMovimentoContabil());
                    }
                }

            }
        }
        } finally {
            // The finally block closes the statement even when reading a row throws.
            ps.close();
        }
                
        // Entries are appended only after every row is read, in HashMap order, so an exception
        // midway leaves entradas unchanged.
        entradas.addAll(adiantamentos.values());
    }
    
}
