package syriria.contascorrentes;

import syriria.LogInterface;
import syriria.contascorrentes.xml.AlteracaoDotacaoOrcamentaria_;
import syriria.ppl.xml.LegislacaoMunicipal_;
import syriria.ppl.xml.MovimentoContabil_;

import componente.EddyConnection;
import componente.Util;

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

public class AlteracaoDotacaoOrcamentaria
{        
    /**
     * Both queries are prepared on this connection, and each statement is closed in a finally
     * block.
     */
    private EddyConnection transacao;
    private int id_exercicio;
    /**
     * Its string form is spliced directly into the IN clauses of both queries, so it must render
     * as valid SQL.
     */
    private Conjunto orgaos;
    private int mes;
    private LogInterface log;
    private boolean validar;
    /**
     * Widens both month filters to <= and lets rows from earlier months become opening values in
     * exportar.
     */
    private boolean calcularSaldoAnterior;
    private String sql_corpo;
    private Conjunto contasContabeis;
    private String subver;
    
    /**     
     * No construtor ja é fixado o sql 
     */
    public AlteracaoDotacaoOrcamentaria( EddyConnection transacao, int id_exercicio, Conjunto orgaos, int mes,
                                         LogInterface log, boolean validar, boolean calcularSaldoAnterior, String subver)
    {
        this.transacao = transacao;
        this.id_exercicio = id_exercicio;        
        this.orgaos = orgaos;
        this.mes = mes;
        this.log = log;
        this.validar = validar;
        this.calcularSaldoAnterior = calcularSaldoAnterior;
        this.subver = subver;
        
        // The fixed set of seventeen plan codes. Each is stored with single quotes so the set
        // renders as SQL literals; exportar strips the quotes to compare codes read back from the
        // database.
        this.contasContabeis = new Conjunto();            
        this.contasContabeis.addElemento("'522120100'");
        this.contasContabeis.addElemento("'522120201'");
        this.contasContabeis.addElemento("'522120202'");
        this.contasContabeis.addElemento("'522120203'");
        this.contasContabeis.addElemento("'522120301'");
        this.contasContabeis.addElemento("'522120302'");
        this.contasContabeis.addElemento("'522120303'");
        this.contasContabeis.addElemento("'522130100'");
        this.contasContabeis.addElemento("'522130200'");
        this.contasContabeis.addElemento("'522130300'");
        this.contasContabeis.addElemento("'522130400'");
        this.contasContabeis.addElemento("'522130700'");
        this.contasContabeis.addElemento("'522190101'");        
        this.contasContabeis.addElemento("'522190109'");        
        this.contasContabeis.addElemento("'522190201'");        
        this.contasContabeis.addElemento("'522190209'");                        
        this.contasContabeis.addElemento("'522190400'");
        
        // Shared FROM/WHERE for validation. Parameters are year, then month. January, or any month
        // with calcularSaldoAnterior, uses <= so the earlier months that exportar reads are
        // validated too. The OR join on the plan yields one row per matching debit or credit account.
        this.sql_corpo = "from CONTABIL_DIARIO D\n" +
                         "left join CONTABIL_FICHA_DESPESA FD on FD.ID_FICHA = D.ID_FICHA and FD.ID_ORGAO = D.ID_ORGAO and FD.ID_EXERCICIO = D.ID_EXERCICIO_FICHA\n"+
                         "left join CONTABIL_DESPESA SE on SE.ID_REGDESPESA = FD.ID_REGDESPESA\n"+                         
                         "left join CONTABIL_DESPESA DP on DP.ID_REGDESPESA = SE.ID_PARENTE\n"+
                         "left join CONTABIL_FUNCAO SF on SF.ID_REGFUNCAO = FD.ID_REGFUNCAO\n"+
                         "left join CONTABIL_FUNCAO F on F.ID_REGFUNCAO = SF.ID_PARENTE\n"+
                         "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = D.ID_CREDORA or P.ID_REGPLANO = D.ID_DEVEDORA\n"+                         
                         "left join CONTABIL_ORGAO O on O.ID_ORGAO = D.ID_ORGAO\n"+
                         "left join CONTABIL_UNIDADE UE on UE.ID_UNIDADE = FD.ID_UNIDADE and UE.ID_EXERCICIO = FD.ID_EXERCICIO\n"+
                         "left join CONTABIL_UNIDADE UO on UO.ID_UNIDADE = UE.ID_PARENTE and UO.ID_EXERCICIO = FD.ID_EXERCICIO\n"+
                         "left join CONTABIL_CREDITO CR on CR.ID_CREDITO = D.ID_CREDITO\n"+
                         "left join CONTABIL_DECRETO DC on DC.ID_DECRETO = CR.ID_DECRETO and DC.ID_EXERCICIO = CR.ID_EXERCICIO and DC.ID_ORGAO = CR.ID_ORGAO and DC.ID_TIPOCRED = CR.ID_TIPOCRED and DC.CREDITO_ADICIONAL = CR.CREDITO_ADICIONAL and DC.ID_LEI = CR.ID_LEI\n"+
                         "LEFT JOIN CONTABIL_PUBLICA_DECRETO PD ON PD.ID_PLUBLICA_DESCRETO = DC.ID_PLUBLICA_DESCRETO\n"+
                         "where D.TIPO <> 'GEN' and D.ID_ORGAO in "+this.orgaos+" and D.ID_EXERCICIO = ?"+                                                 
                         " and P.ID_PLANO in "+this.contasContabeis+" and D.MES "+(this.mes==1 || this.calcularSaldoAnterior?"<=":"=")+" ?"; 
    }
    
    /**
     * Returns false if any row failed to build. It still reads every row, so one run logs every
     * problem. An empty result returns true. A row that fails is logged and skipped, and is never
     * added.
     */
    private boolean todosValidos( List <ContaCorrente> entradas)
    throws SQLException
    {
        boolean todosValidos = true;        
        
        // select distinct collapses rows whose selected columns are all identical, so repeated
        // matches are checked once.
        String sql = "select distinct\n"
                   + "COALESCE(PD.ID_DECRETO, DC.ID_DECRETO)  AS ID_DECRETO,\n"
                   + "CR.VALOR,\n"
                   + "CR.ID_FICHA,\n"
                   + "P.ID_REGPLANO,\n"
                   + "P.ID_PLANO,\n"
                   + "O.ID_TRIBUNAL,\n"
                   + "DC.ID_LEI,\n"
                   + "(select TC.NOME from CONTABIL_TIPO_CREDITO TC where TC.ID_TIPOCRED = DC.ID_TIPOCRED) as TIPO_CREDITO,\n"                  
                   + "substring(D.ID_RECURSO from 1 for 2) as ID_RECURSO,\n"
                   + "substring(D.ID_APLICACAO from 3 for 3) || cast(substring(D.ID_APLICACAO from 6 for 4) as INTEGER) as ID_APLICACAO,\n"
                   + "SF.ID_FUNCAO as SUBFUNCAO,\n"                  
                   + "F.ID_FUNCAO as FUNCAO,\n"
                   + "UE.ID_TRIBUNAL as UE,\n"
                   + "UO.ID_TRIBUNAL as UO,\n"
                   + "SE.ID_DESPESA,\n"
                   + "FD.ID_PROGRAMA,FD.ID_PROJETO,\n"
                   + "UE.ID_TRIBUNAL as UE,\n"                     
                   + "UO.ID_TRIBUNAL as UO,\n"
                   + "D.ID_ORGAO,\n"                   
                   + "DC.DATA\n"
                   + this.sql_corpo;
        
        // Prints the full SQL to standard output on every call.
        System.out.println( sql);
        
        PreparedStatement ps = this.transacao.prepareStatement( sql);                        
        
        try
        {                                    
            // The parameter order matches the placeholders in sql_corpo: the year first, then the
            // month.
            ps.setInt( 1, this.id_exercicio);
            ps.setInt( 2, this.mes);                        
            
            ResultSet rs = ps.executeQuery();

            AlteracaoDotacaoOrcamentaria_ a = null;
            
            String id;

            while( rs.next())
            {
                // Reset on each row so a log item never carries the description of the previous
                // row.
                id = "";
                
                try
                {
                    if( rs.getString("ID_DECRETO")==null)
                    {                                        
                        // A missing decree does not end the row here; the row goes on to the
                        // checks below.
                        id = "Relacionamento quebrado";
                    }
                    else
                    {
                        String maskDecreto = "";
                        String decreto = rs.getString("ID_DECRETO");

                        // One # for each character beyond the last four, then /####. For example,
                        // a 7-character decree gets the mask ###/####.
                        for( int i=0; i<decreto.length()-4; i++) maskDecreto +="#";

                        id = "Decreto: "+Util.mascarar(maskDecreto+"/####",decreto)+
                             " Lei: "+Util.mascarar("#####/####",rs.getString("ID_LEI"))+
                             " Ocorrência: "+rs.getString("TIPO_CREDITO")+
                             " Ficha: "+rs.getString("ID_FICHA")+
                             " Valor: "+Util.parseSqlToBrFloat(rs.getDouble("VALOR"));                                         
                    }
                    
                    a = new AlteracaoDotacaoOrcamentaria_();

                    try
                    {                    
                        a.setClassificacaoEconomicaDespesa( rs.getString( "ID_DESPESA"), this.id_exercicio, this.subver);
                    }
                    catch( AlteracaoDotacaoOrcamentaria_.ClassificacaoEconomicaDespesaInvalida ex)
                    {
                        this.log.addLogItem( "Alteração dotação orçamentária - Conta: "+rs.getString( "ID_PLANO"), "Classificação da despesa inválida: "+rs.getString( "ID_DESPESA"), id, TipoItemLog.Critico);
                        todosValidos = false;
                        // continue skips the add at the end of the loop, so the failed entry is
                        // discarded.
                        continue;
                    }
                    
                    LegislacaoMunicipal_ legislacaoMunicipal = new LegislacaoMunicipal_();
                    
                    // This missing-decree case is logged as critical but does not by itself make
                    // the result false.
                    if( rs.getString("ID_DECRETO")!=null && !rs.getString("ID_DECRETO").isEmpty())
                    {
                        legislacaoMunicipal.setNumero( Util.mascarar("#####/####",rs.getString("ID_DECRETO")));
                    }
                    else
                    {
                        this.log.addLogItem( "Alteração dotação orçamentária", "Decreto inválido ficha: "+rs.getString("ID_FICHA"), "", TipoItemLog.Critico);
                    }
                    
                    legislacaoMunicipal.setTipo(6);                                                            
                    a.setAto( legislacaoMunicipal);

                    // A null DATA throws here, and the general catch below reports it as a row to
                    // recontabilize.
                    a.setDataPublicacaoAto( new java.util.Date( rs.getDate("DATA").getTime()));
                    a.setContaContabil( rs.getString( "ID_PLANO"));
                    a.getEntidadeOrcamentaria().setOrgao( rs.getInt( "ID_TRIBUNAL"));
                    a.getEntidadeOrcamentaria().setUE( rs.getInt( "UE"));
                    a.getEntidadeOrcamentaria().setUO( rs.getInt( "UO"));

                    // When DotacaoOrcamentaria.omitirConta accepts the plan code, the entry
                    // carries no application code.
                    if( DotacaoOrcamentaria.omitirConta(rs.getString("ID_PLANO")))
                    {
                        a.setCodigoAplicacao( null);                        
                    }
                    else
                    {
                        a.setCodigoAplicacao( rs.getString("ID_APLICACAO"));
                    }

                    a.setFonteRecursos( rs.getString("ID_RECURSO"));
                    a.setFuncao( rs.getString("FUNCAO"));
                    a.setSubFuncao( rs.getString("SUBFUNCAO"));                    
                    
                    a.setAcao( rs.getString("ID_PROJETO"));

                    a.setPrograma( rs.getString("ID_PROGRAMA"));
                }
                catch( Exception ex)
                {
                    // This catches any other failure while building the entry, including null
                    // columns and ResultSet errors, and marks the result invalid.
                    this.log.addLogItem( "Alteração dotação orçamentária - Conta: "+rs.getString( "ID_PLANO"), "Recontabilize", id, TipoItemLog.Critico);
                    ex.printStackTrace();
                    todosValidos = false;
                    continue;
                }

                // Built entries are kept only in validation mode; in export mode exportar fills
                // the list instead.
                if( this.validar) entradas.add(a);
            }
        }
        finally
        {
            if( ps!=null) ps.close();
        }                               
        return todosValidos;
    }        
    
    /**
     * Appends nothing if validation fails or validation mode is on. Otherwise it appends one entry
     * for each distinct current-account id. A classification failure here escapes as an unchecked
     * exception and abandons the export.
     */
    public void exportar( List <ContaCorrente> entradas)
    throws SQLException
    {
        // The check must run first; its false result stops the export before any entry is added.
        if( this.todosValidos( entradas)==false) return;
        if( this.validar) return;

        // The key is getIdCorrente, so entries with the same id from different rows or sides
        // become one entry.
        Map<String,ContaCorrente> alteracao = new HashMap();
        Set<String> contasset = new HashSet();
        
        // contas sem as aspas usadas no SQL
        for( int i=0; i<this.contasContabeis.size(); i++)
        {
            String s = this.contasContabeis.getElementoAt(i);                
            
            // Drops the first and last character, so '522120100' becomes 522120100.
            contasset.add(s.substring(1,s.length()-1));
        }
        
        // The month filter here depends on calcularSaldoAnterior, as sql_corpo's does.
        String sql = "select NATUREZA_DEBITO,\n" +
                     "NATUREZA_CREDITO,\n" +
                     "ID_REGPLANO_DEBITO,\n" +
                     "ID_REGPLANO_CREDITO,\n" +
                     "ID_PLANO_DEBITO,\n" +
                     "ID_PLANO_CREDITO,\n" +
                     "ID_TRIBUNAL,\n" +
                     "ID_RECURSO,\n" +
                     "ID_APLICACAO,\n" +
                     "SUBFUNCAO,\n" +
                     "FUNCAO,\n" +
                     "UE,\n" +
                     "UO,\n" +
                     "ID_DESPESA,\n" +
                     "ID_PROGRAMA,\n" +
                     "ID_PROJETO,\n" +
                     "ID_ORGAO,\n" +
                     "DATA,\n" +
                     "VALOR,\n" +
                     "MES,\n" +
                     "ID_DECRETO\n"+
                     "from SYRIRIA_ALT_DOT_ORCAMENTARIA\n"+
                     
                     
                     "\nwhere ID_ORGAO in "+this.orgaos+
                     " and ID_EXERCICIO = ?"+
                     " and (ID_PLANO_DEBITO in "+this.contasContabeis+
                     "\nor ID_PLANO_CREDITO in "+this.contasContabeis+")"+                     
                     
                     "\nand MES "+(this.calcularSaldoAnterior?"<=":"=")+" ?";

        // Prints the full SQL to standard output on every call.
        System.out.println( sql);
        
        PreparedStatement ps = this.transacao.prepareStatement( sql);                        
        
        ps.setInt( 1, this.id_exercicio);
        ps.setInt( 2, this.mes);        

        try
        {
        
        ResultSet rs = ps.executeQuery();
        
        while( rs.next())
        {                        
            // One row can match on both sides, and then it yields two entries, each handled
            // independently below.
            String id_debito   = rs.getString("ID_PLANO_DEBITO");
            String id_credito  = rs.getString("ID_PLANO_CREDITO");
            
            // Debito ---------------------------------------------------------------------------------------------------------

            if( contasset.contains(id_debito))
            {            
                AlteracaoDotacaoOrcamentaria_ c = new AlteracaoDotacaoOrcamentaria_();

                try
                {
                    c.setClassificacaoEconomicaDespesa( rs.getString( "ID_DESPESA"), this.id_exercicio, this.subver);
                }
                catch( AlteracaoDotacaoOrcamentaria_.ClassificacaoEconomicaDespesaInvalida ex)
                {
                    /* Esta validacao é executada na funcao todosValidos */
                    throw new RuntimeException( ex);
                }
                
                LegislacaoMunicipal_ legislacaoMunicipal = new LegislacaoMunicipal_();
                    
                if( rs.getString("ID_DECRETO")!=null && !rs.getString("ID_DECRETO").isEmpty())
                {
                    legislacaoMunicipal.setNumero( Util.mascarar("#####/####",rs.getString("ID_DECRETO")));
                }
                else
                {
                    this.log.addLogItem( "Alteração dotação orçamentária", "Decreto inválido: "+rs.getString("ID_DECRETO"), rs.getString("ID_PLANO_DEBITO"), TipoItemLog.Critico);
                }
                    
                legislacaoMunicipal.setTipo(6);

                c.setAto( legislacaoMunicipal);
                c.setDataPublicacaoAto( new java.util.Date( rs.getDate("DATA").getTime()));
                c.setContaContabil( id_debito);                
                c.getEntidadeOrcamentaria().setOrgao( rs.getInt( "ID_TRIBUNAL"));
                c.getEntidadeOrcamentaria().setUE( rs.getInt( "UE"));
                c.getEntidadeOrcamentaria().setUO( rs.getInt( "UO"));

                if( DotacaoOrcamentaria.omitirConta(id_debito))
                {
                    c.setCodigoAplicacao( null);
                }
                else
                {
                    // Keeps the first three characters and parses the rest as an integer passed to
                    // strZero with width 4. A null or non-numeric ID_APLICACAO throws an unchecked
                    // exception out of exportar.
                    String id_aplica = rs.getString("ID_APLICACAO").substring(0,3)+Util.Texto.strZero( Integer.parseInt(rs.getString("ID_APLICACAO").substring(3)),4);
                    c.setCodigoAplicacao( id_aplica);
                }

                c.setFonteRecursos( rs.getString("ID_RECURSO"));
                c.setFuncao( rs.getString("FUNCAO"));
                c.setSubFuncao( rs.getString("SUBFUNCAO"));
                c.setAcao( rs.getString("ID_PROJETO"));
                c.setPrograma( rs.getString("ID_PROGRAMA"));


                double vl = rs.getDouble("VALOR");

                double vl_inicial;

                // Rows from earlier months, which appear only when calcularSaldoAnterior is set,
                // count as opening value. For example, with mes 3, a row with MES 1 and VALOR 100
                // gives vl_inicial 100 and vl 0, while a row with MES 3 and VALOR 40 gives
                // vl_inicial 0 and vl 40.
                if( rs.getInt("MES")<this.mes)
                {
                    vl_inicial = vl;
                    vl = 0;                 
                }
                else
                {
                    vl_inicial = 0;
                }

                // The debit side puts its values in the second and fourth slots, while the credit
                // side uses the first and third. The flag is true when NATUREZA_DEBITO is C, and a
                // null nature throws. The entry is kept only when this call returns true.
                if( MovimentoContabil_.fixarMovimentoContabil( c.getMovimentoContabil(), 0, vl_inicial, 0, vl, rs.getString( "NATUREZA_DEBITO").equals("C")))
                {
                    ContaCorrente cc = alteracao.get( c.getIdCorrente());

                    // The first entry for an id is stored. Later entries add their movements into
                    // the stored one, and the later objects are discarded.
                    if( cc==null)
                    {
                        alteracao.put( c.getIdCorrente(), c);
                    }
                    else
                    {             
                        MovimentoContabil_.acumular( cc.getMovimentoContabil(), c.getMovimentoContabil());
                    }
                }
            }

            // Credito --------------------------------------------------------------------------------------------------------

            if( contasset.contains( id_credito))
            {
                AlteracaoDotacaoOrcamentaria_ c = new AlteracaoDotacaoOrcamentaria_();

                try
                {
                    c.setClassificacaoEconomicaDespesa( rs.getString( "ID_DESPESA"), this.id_exercicio, this.subver);
                }
                catch( AlteracaoDotacaoOrcamentaria_.ClassificacaoEconomicaDespesaInvalida ex)
                {
                    // Unchecked, as on the debit side, so the export stops here.
                    throw new RuntimeException( ex);
                }
    
                LegislacaoMunicipal_ legislacaoMunicipal = new LegislacaoMunicipal_();

                if( rs.getString("ID_DECRETO")!=null && !rs.getString("ID_DECRETO").isEmpty())
                {
                    legislacaoMunicipal.setNumero( Util.mascarar("#####/####",rs.getString("ID_DECRETO")));
                }
                else
                {
                    this.log.addLogItem( "Alteração dotação orçamentária", "Decreto inválido: "+rs.getString("ID_DECRETO"), rs.getString("ID_PLANO_CREDITO"), TipoItemLog.Critico);
                }

                legislacaoMunicipal.setTipo(6);

                c.setAto( legislacaoMunicipal);
                c.setDataPublicacaoAto( new java.util.Date( rs.getDate("DATA").getTime()));
                c.setContaContabil( id_credito);                
                c.getEntidadeOrcamentaria().setOrgao( rs.getInt( "ID_TRIBUNAL"));
                c.getEntidadeOrcamentaria().setUE( rs.getInt( "UE"));
                c.getEntidadeOrcamentaria().setUO( rs.getInt( "UO"));

                if( DotacaoOrcamentaria.omitirConta(id_credito))
                {
                    c.setCodigoAplicacao( null);
                }
                else
                {
                    String id_aplica = rs.getString("ID_APLICACAO").substring(0,3)+Util.Texto.strZero( Integer.parseInt(rs.getString("ID_APLICACAO").substring(3)),4);
                    c.setCodigoAplicacao( id_aplica);
                }

                c.setFonteRecursos( rs.getString("ID_RECURSO"));
                c.setFuncao( rs.getString("FUNCAO"));
                c.setSubFuncao( rs.getString("SUBFUNCAO"));
                c.setAcao( rs.getString("ID_PROJETO"));
                c.setPrograma( rs.getString("ID_PROGRAMA"));

                double vl = rs.getDouble("VALOR");

                double vl_inicial;

                // Same split as on the debit side: earlier months become the opening value, and
                // the current month becomes movement.
                if( rs.getInt("MES")<this.mes)
                {
                    vl_inicial = vl;
                    vl = 0;  
                }
                else vl_inicial = 0;

                // The flag here comes from NATUREZA_CREDITO, and the values go in the first and
                // third slots, mirroring the debit side.
                if( MovimentoContabil_.fixarMovimentoContabil( c.getMovimentoContabil(), vl_inicial, 0, vl, 0, rs.getString( "NATUREZA_CREDITO").equals("C")))
                {
                    ContaCorrente cc = alteracao.get( c.getIdCorrente());

                    if( cc==null)
                    {
                        alteracao.put( c.getIdCorrente(), c);
                    }
                    else
                    {             
                        MovimentoContabil_.acumular( cc.getMovimentoContabil(), c.getMovimentoContabil());
                    }
                }
            }
        }                        

        // This closes the same statement as ps, along with its result set. The later ps.close() on
        // an already closed statement has no effect under JDBC.
        rs.getStatement().close();
        }
        finally
        {
            ps.close();
        }
        // Entries are added only after all rows are read, in HashMap iteration order, not query
        // order.
        entradas.addAll( alteracao.values());
    }
}
