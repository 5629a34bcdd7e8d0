package relatorio.balancete.mcasp;

import componente.Acesso;
import componente.EddyDataSource;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;
import java.util.Map;

/**
 * Fills the cell values of the restos a pagar statement (rows 11 to 13 and 16 to 18, columns C to
 * G) from journal entries in CONTABIL_DIARIO. acesso, progress, mes and orgao are never assigned
 * in this class, so they must be set before preenchimento1 runs. If acesso or progress is still
 * null, the first query or progress call throws NullPointerException. An unset mes of 0 matches
 * only entries with mes <= 0.
 */
public class RptDemonsRestosPagarAnexoXII_1_MCASP {
    private Acesso acesso;
    private DlgProgresso progress;
    private int mes;
    private String orgao;
    /**
     * Read once when the object is created. Changing Global.exercicio afterwards does not affect
     * an existing instance.
     */
    private int id_exercicio = Global.exercicio;
    /**
     * These three totals are assigned by the first cell group of preenchimento1 and only added to
     * after that. Each call therefore restarts them instead of carrying over an earlier run.
     */
    private double total_despesa_c;
    private double total_despesa_d;
    private double total_despesa_e;

    /**
     * Each cell comes from a pair of aggregate queries, one on the debit side and one on the
     * credit side, for the same account prefix and expense prefix. The difference is stored in
     * param under the cell key. Cells written before a query fails stay in param, so an exception
     * leaves the map partly filled. Keys are plain strings such as "C11", and putting the same key
     * again overwrites the earlier value.
     */
    public void preenchimento1(Map param) {
        // Matches entries whose debit account is the plan account. The credit query below is
        // identical except that it joins on ID_CREDORA. Both are cumulative for the year: every
        // month from the start up to and including mes is summed. orgao is pasted into IN (...) as
        // it is, so it has to be a non-empty comma-separated list of ids. An empty string yields
        // "in ()", which is not valid SQL.
        String sql_devedor = "SELECT sum(d.VALOR) AS TOTAL\n" +
        "from CONTABIL_DIARIO d\n" +
        "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA\n" +
        "left join CONTABIL_FICHA_DESPESA f on f.ID_FICHA = d.ID_FICHA and f.ID_ORGAO = d.ID_ORGAO and f.ID_EXERCICIO = d.ID_EXERCICIO_FICHA\n" +
        "left join CONTABIL_DESPESA de on de.ID_REGDESPESA = f.ID_REGDESPESA\n" +
        "where d.ID_EXERCICIO = " + id_exercicio + "\n" +
        "and d.ID_ORGAO in (" + orgao + ")" +
        "\nand d.mes <= " + mes;

        String sql_credor = "SELECT sum(d.VALOR) AS TOTAL\n" +
        "from CONTABIL_DIARIO d\n" +
        "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA\n" +
        "left join CONTABIL_FICHA_DESPESA f on f.ID_FICHA = d.ID_FICHA and f.ID_ORGAO = d.ID_ORGAO and f.ID_EXERCICIO = d.ID_EXERCICIO_FICHA\n" +
        "left join CONTABIL_DESPESA de on de.ID_REGDESPESA = f.ID_REGDESPESA\n" +
        "where d.ID_EXERCICIO = " + id_exercicio + "\n" +
        "and d.ID_ORGAO in (" + orgao + ")" +
        "\nand d.mes <= " + mes;
        
        //apenas os ABE
        String sql_devedor_abe = "SELECT sum(d.VALOR) AS TOTAL\n" +
        "from CONTABIL_DIARIO d\n" +
        "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA\n" +
        "left join CONTABIL_FICHA_DESPESA f on f.ID_FICHA = d.ID_FICHA and f.ID_ORGAO = d.ID_ORGAO and f.ID_EXERCICIO = d.ID_EXERCICIO_FICHA\n" +
        "left join CONTABIL_DESPESA de on de.ID_REGDESPESA = f.ID_REGDESPESA\n" +
        "where d.ID_EXERCICIO = " + id_exercicio + "\n" +
        "and d.ID_ORGAO in (" + orgao + ")" +
        "\nand d.tipo = 'ABE'";

        // Like the debit ABE query above, this one has no month condition. ABE figures therefore
        // do not change with the chosen mes and depend only on exercicio, orgao and tipo = 'ABE'.
        String sql_credor_abe = "SELECT sum(d.VALOR) AS TOTAL\n" +
        "from CONTABIL_DIARIO d\n" +
        "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA\n" +
        "left join CONTABIL_FICHA_DESPESA f on f.ID_FICHA = d.ID_FICHA and f.ID_ORGAO = d.ID_ORGAO and f.ID_EXERCICIO = d.ID_EXERCICIO_FICHA\n" +
        "left join CONTABIL_DESPESA de on de.ID_REGDESPESA = f.ID_REGDESPESA\n" +
        "where d.ID_EXERCICIO = " + id_exercicio + "\n" +
        "and d.ID_ORGAO in (" + orgao + ")" +
        "\nand d.tipo = 'ABE'";
        
        
        //Contas 5312 e 5317
        String where_sql = "\nand p.ID_PLANO like '5312%' \n" +
        "and de.ID_DESPESA like '31%'";
        
        // Every where_sql starts with a newline because the base strings end on a number or a
        // quoted literal. Without the separator the next "and" would run into it and break the
        // statement. The LIKE conditions are prefix matches, so '5312%' takes every sub-account
        // under 5312. The condition on de.ID_DESPESA also drops entries with no matching ficha,
        // because a NULL from the left join never satisfies LIKE.
        String cmd_sql = sql_devedor_abe + where_sql;
        EddyDataSource.Query qry = acesso.newQuery(cmd_sql);
        
        // The 0 stays only if the query returns no row at all. A SUM without GROUP BY returns one
        // row even when nothing matches, with TOTAL as NULL. In that case the value is whatever
        // getDouble gives for NULL.
        double valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        double valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");

        // 5312 and 5317 are taken as debit minus credit, while the 8912 accounts further down are
        // taken as credit minus debit. Example: ABE debits of 1,000.00 and credits of 300.00 under
        // 5312 with expense prefix 31 give C11 = 700.00.
        param.put("C11", valor_devedor - valor_credor); 
        
        // This is a plain assignment, not +=. This first group resets the running total that rows
        // 12, 13, 16, 17 and 18 then add to. Moving a later group ahead of this one would discard
        // that group's share.
        total_despesa_c = valor_devedor - valor_credor;
        
        where_sql = "\nand p.ID_PLANO like '5317%'\n" +
        "and de.ID_DESPESA like '31%'";
        
        cmd_sql = sql_devedor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");        
        
        param.put("D11", valor_devedor);
        
        total_despesa_d = valor_devedor - valor_credor;
        
        progress.setProgress(21);

        // The 8912 accounts use the year-to-date queries, which have no ABE filter, so these cells
        // do follow mes.
        double vl_8912202 = 0;
        where_sql = "\nand p.ID_PLANO like '8912202%'\n" +
        "and de.ID_DESPESA like '31%'";
        
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");                
        
        // Credit minus debit. Example: credits of 500.00 and debits of 120.00 give 380.00.
        vl_8912202 = valor_credor - valor_devedor;
        
        double vl_8912203 = 0;
        where_sql = "\nand p.ID_PLANO like '8912203%'\n" +
        "and de.ID_DESPESA like '31%'";
        
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");                
        
        vl_8912203 = valor_credor - valor_devedor;

        // Column E is the sum of the 8912202 and 8912203 balances for the same expense prefix.
        // Example: 380.00 + 150.00 gives E11 = 530.00.
        param.put("E11", vl_8912202 + vl_8912203);
        
        total_despesa_e = valor_credor - valor_devedor;


        // Column F runs the 8912203 queries again on their own. Its value matches the 8912203 part
        // of column E as long as the journal does not change between the two runs.
        where_sql = "\nand p.ID_PLANO like '8912203%'\n" +
        "and de.ID_DESPESA like '31%'";
        
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");                

        param.put("F11", valor_credor - valor_devedor);


        // Column G takes the 8912204 balance alone, again as credit minus debit.
        where_sql = "\nand p.ID_PLANO like '8912204%'\n" +
        "and de.ID_DESPESA like '31%'";
        
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");                

        param.put("G11", valor_credor - valor_devedor);


        // The progress values are fixed literals between 21 and 31, set at set points in this
        // method and not derived from the amount of work done.
        progress.setProgress(22);
        
        
        //Contas 5312 e 5317, despesas correntes 
        where_sql = "\nand p.ID_PLANO like '5312%' \n" +
        "and de.ID_DESPESA like '32%'";
        
        cmd_sql = sql_devedor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");

        // Row 12 repeats the row 11 steps with expense prefix 32. Rows 13, 16, 17 and 18 do the
        // same with prefixes 33, 44, 45 and 46, and each adds to the three running totals.
        param.put("C12", valor_devedor - valor_credor); 
        
        total_despesa_c = total_despesa_c + (valor_devedor - valor_credor);
        
        where_sql = "\nand p.ID_PLANO like '5317%' \n" +
        "and de.ID_DESPESA like '32%'";
        
        cmd_sql = sql_devedor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");        
        
        param.put("D12", valor_devedor);
        
        total_despesa_d = total_despesa_d + (valor_devedor - valor_credor);
        
        progress.setProgress(23);
        
        where_sql = "\nand p.ID_PLANO like '8912202%'\n" +
        "and de.ID_DESPESA like '32%'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");                
        
        vl_8912202 = valor_credor - valor_devedor;
                        
        where_sql = "\nand p.ID_PLANO like '8912203%'\n" +
        "and de.ID_DESPESA like '32%'";
        
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");                
        
        vl_8912203 = valor_credor - valor_devedor;

        param.put("E12", vl_8912202 + vl_8912203);
        
        total_despesa_e = total_despesa_e + (valor_credor - valor_devedor);         
                        
        where_sql = "\nand p.ID_PLANO like '8912203%'\n" +
        "and de.ID_DESPESA like '32%'";
        
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");                

        param.put("F12", valor_credor - valor_devedor);
                
        where_sql = "\nand p.ID_PLANO like '8912204%'\n" +
        "and de.ID_DESPESA like '32%'";
                
        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");                

        param.put("G12", valor_credor - valor_devedor);        

        progress.setProgress(24);                        
                        
                        
        //Contas 5312 e 5317, despesas correntes 
        where_sql = "\nand p.ID_PLANO like '5312%' \n" +
        "and de.ID_DESPESA like '33%'";
        
        cmd_sql = sql_devedor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");

        param.put("C13", valor_devedor - valor_credor); 
        
        total_despesa_c = total_despesa_c + (valor_devedor - valor_credor);
        
        where_sql = "\nand p.ID_PLANO like '5317%' \n" +
        "and de.ID_DESPESA like '33%'";
        
        cmd_sql = sql_devedor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");        
        
        param.put("D13", valor_devedor);
        
        total_despesa_d = total_despesa_d + (valor_devedor - valor_credor);
        
        where_sql = "\nand p.ID_PLANO like '8912202%'\n" +
        "and de.ID_DESPESA like '33%'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");                
        
        vl_8912202 = valor_credor - valor_devedor;
                        
        where_sql = "\nand p.ID_PLANO like '8912203%'\n" +
        "and de.ID_DESPESA like '33%'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");                
        
        vl_8912203 = valor_credor - valor_devedor;

        param.put("E13", vl_8912202 + vl_8912203);
        
        total_despesa_e = total_despesa_e + (valor_credor - valor_devedor);
        
        progress.setProgress(25);

        where_sql = "\nand p.ID_PLANO like '8912203%'\n" +
        "and de.ID_DESPESA like '33%'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");                

        param.put("F13", valor_credor - valor_devedor);
        
        where_sql = "\nand p.ID_PLANO like '8912204%'\n" +
        "and de.ID_DESPESA like '33%'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");                

        param.put("G13", valor_credor - valor_devedor);

        progress.setProgress(25);
        
        //Contas 5312 e 5317, despesas 44
        where_sql = "\nand p.ID_PLANO like '5312%' \n" +
        "and de.ID_DESPESA like '44%'";
        
        cmd_sql = sql_devedor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");

        // The keys jump from row 13 to row 16 here for prefix 44, so this method never puts keys
        // for rows 14 and 15.
        param.put("C16", valor_devedor - valor_credor); 
        
        total_despesa_c = total_despesa_c + (valor_devedor - valor_credor);
        
        where_sql = "\nand p.ID_PLANO like '5317%' \n" +
        "and de.ID_DESPESA like '44%'";
        
        cmd_sql = sql_devedor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");        
        
        param.put("D16", valor_devedor);
        
        total_despesa_d = total_despesa_d + (valor_devedor - valor_credor);
        where_sql = "\nand p.ID_PLANO like '8912202%'\n" +
        "and de.ID_DESPESA like '44%'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");                
        
        vl_8912202 = valor_credor - valor_devedor;
                        
        where_sql = "\nand p.ID_PLANO like '8912203%'\n" +
        "and de.ID_DESPESA like '44%'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");                
        
        vl_8912203 = valor_credor - valor_devedor;

        // E, F and G for prefix 44 follow the same pattern as row 11: E sums the 8912202 and
        // 8912203 balances, F repeats 8912203 alone, and G takes 8912204.
        param.put("E16", vl_8912202 + vl_8912203);
        
        total_despesa_e = total_despesa_e + (valor_credor - valor_devedor);

        progress.setProgress(27);
                        
        where_sql = "\nand p.ID_PLANO like '8912203%'\n" +
        "and de.ID_DESPESA like '44%'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");                

        param.put("F16", valor_credor - valor_devedor);
        
        
        where_sql = "\nand p.ID_PLANO like '8912204%'\n" +
        "and de.ID_DESPESA like '44%'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");                

        param.put("G16", valor_credor - valor_devedor);
        
        progress.setProgress(28);
        
        //Contas 5312 e 5317, despesas 45
        where_sql = "\nand p.ID_PLANO like '5312%' \n" +
        "and de.ID_DESPESA like '45%'";
        
        cmd_sql = sql_devedor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");

        param.put("C17", valor_devedor - valor_credor); 
        
        total_despesa_c = total_despesa_c + (valor_devedor - valor_credor);
        
        where_sql = "\nand p.ID_PLANO like '5317%' \n" +
        "and de.ID_DESPESA like '45%'";
        
        cmd_sql = sql_devedor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");        
        
        param.put("D17", valor_devedor);
        
        total_despesa_d = total_despesa_d + (valor_devedor - valor_credor);
        where_sql = "\nand p.ID_PLANO like '8912202%'\n" +
        "and de.ID_DESPESA like '45%'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");                
        
        vl_8912202 = valor_credor - valor_devedor;
                        
        where_sql = "\nand p.ID_PLANO like '8912203%'\n" +
        "and de.ID_DESPESA like '45%'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");                
        
        vl_8912203 = valor_credor - valor_devedor;

        param.put("E17", vl_8912202 + vl_8912203);
        
        total_despesa_e = total_despesa_e + (valor_credor - valor_devedor);

        progress.setProgress(29);
                        
        where_sql = "\nand p.ID_PLANO like '8912203%'\n" +
        "and de.ID_DESPESA like '45%'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");                

        param.put("F17", valor_credor - valor_devedor);
        
        
        where_sql = "\nand p.ID_PLANO like '8912204%'\n" +
        "and de.ID_DESPESA like '45%'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");                

        param.put("G17", valor_credor - valor_devedor);
        
        progress.setProgress(30);
        
        //Contas 5312 e 5317, despesas 46
        where_sql = "\nand p.ID_PLANO like '5312%' \n" +
        "and de.ID_DESPESA like '46%'";
        
        cmd_sql = sql_devedor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");

        param.put("C18", valor_devedor - valor_credor); 
        
        total_despesa_c = total_despesa_c + (valor_devedor - valor_credor);
        
        where_sql = "\nand p.ID_PLANO like '5317%' \n" +
        "and de.ID_DESPESA like '46%'";
        
        cmd_sql = sql_devedor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor_abe + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");        
        
        param.put("D18", valor_devedor);
        
        total_despesa_d = total_despesa_d + (valor_devedor - valor_credor);
        where_sql = "\nand p.ID_PLANO like '8912202%'\n" +
        "and de.ID_DESPESA like '46%'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");                
        
        vl_8912202 = valor_credor - valor_devedor;
                        
        where_sql = "\nand p.ID_PLANO like '8912203%'\n" +
        "and de.ID_DESPESA like '46%'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");                
        
        vl_8912203 = valor_credor - valor_devedor;

        param.put("E18", vl_8912202 + vl_8912203);
        
        total_despesa_e = total_despesa_e + (valor_credor - valor_devedor);

        progress.setProgress(29);
                        
        where_sql = "\nand p.ID_PLANO like '8912203%'\n" +
        "and de.ID_DESPESA like '46%'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");                

        param.put("F18", valor_credor - valor_devedor);
        
        
        where_sql = "\nand p.ID_PLANO like '8912204%'\n" +
        "and de.ID_DESPESA like '46%'";

        cmd_sql = sql_devedor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        
        valor_devedor = 0;
        if (qry.next())
            valor_devedor = qry.getDouble("TOTAL");
           
        cmd_sql = sql_credor + where_sql;
        qry = acesso.newQuery(cmd_sql);
        valor_credor = 0;
        if (qry.next())
            valor_credor = qry.getDouble("TOTAL");                

        param.put("G18", valor_credor - valor_devedor);
        
        progress.setProgress(31);
        
    }

}
