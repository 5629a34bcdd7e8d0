package contabil;

import componente.EddyConnection;
import componente.Util;

import comum.Contabilizacao;
import comum.Funcao;

import java.sql.ResultSet;
import java.sql.SQLException;

/*
 * Closing entries of the budget year, posted in month 14, and the entry point
 * that runs them in order.
 */
public class ContabilizacaoEncerramento2013 {

	/**
	 * Closes the deduction forecast pairs. Each pair's amount is the balance of the account to be
	 * credited, moved to the opposite side of the pair.
	 */
	private static void encerramentoPrevisaoDeducao(EddyConnection transacao) throws SQLException {
	    // Paired by index with creditar, so both arrays must keep the same length and order.
	    int[] debitar = {
                521120101,
                521120200
        };

        int[] creditar = {
                621120100,
                621120200
        };

        for (int i = 0; i < debitar.length; i++) {
            int conta_debitar = debitar[i];
            int conta_creditar = creditar[i];

            // The balance runs through month 13 only, so entries this run has already posted in
            // month 14 are not counted.
            String sql =
                "select P.ID_REGPLANO, sum(VL_DEBITO), sum(VL_CREDITO), P.NATUREZA from CONTABIL_RAZAO R\n" +
                "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n" +
                "where P.ID_PLANO = '"+conta_creditar+"'\n" +
                "and R.ID_EXERCICIO = "+ Global.exercicio+" and R.MES <= 13\n"+
                "and R.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+"\n"+
                "group by P.ID_REGPLANO, P.NATUREZA";

            ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
            double valor = 0;
            // Only the first row is read. A plan code with no ledger rows posts nothing, but a row
            // that nets to zero still posts a zero-value entry.
            if (rs.next()) {

                // The balance is signed by the account's nature. For nature D with debits 1000 and
                // credits 1500 the value is -500.
                if (rs.getString(4).equals("D"))
                    valor = rs.getDouble(2) - rs.getDouble(3);
                else
                    valor = rs.getDouble(3) - rs.getDouble(2);


                // The statement is closed before the lookups below issue their own queries on the
                // same transaction.
                rs.getStatement().close();

                String tmp = String.valueOf(conta_debitar);
                // Turns the plan code into its register id for the exercise. A result of -1
                // throws, which aborts the whole month-14 run.
                conta_debitar = Funcao.getIdPlanoConta(transacao, tmp, Global.exercicio);
                if (conta_debitar == -1)
                    throw new RuntimeException("Plano de contas nao encontrado: "+tmp);

                tmp = String.valueOf(conta_creditar);
                conta_creditar = Funcao.getIdPlanoConta(transacao, tmp, Global.exercicio);
                if (conta_creditar == -1)
                    throw new RuntimeException("Plano de contas nao encontrado: "+tmp);

                int devedor,credor;

                // A negative balance means the account sits on its opposite side, so debit and
                // credit swap. With -500 the entry debits the second account of the pair and
                // credits the first.
                if (valor < 0) {
                    devedor = conta_creditar;
                    credor = conta_debitar;
                }
                else {
                    devedor = conta_debitar;
                    credor = conta_creditar;
                }

                // The amount is always posted as a positive value. The direction is carried only
                // by which account is debtor.
                valor = valor < 0 ? -1 * valor : valor;

                /*Insere lançamento de transferência no DIÁRIO e no RAZÃO*/
                Contabilizacao.processarDiario(transacao, Global.Orgao.id,
                        Global.exercicio, -1, "GEN", credor, devedor,valor,
                        "31/12/"+Global.exercicio, null, 14,Global.gAcesso.getSgbd());
                // The credited account gets true and the debited one false, matching the credor,
                // devedor order passed to processarDiario.
                Contabilizacao.processarRazao(transacao, Global.Orgao.id,
                        14, Global.exercicio,credor,true,valor);
                Contabilizacao.processarRazao(transacao, Global.Orgao.id,
                        14, Global.exercicio,devedor,false,valor);

            }
        }
	}
	
	/**
	 * Closes the fixation pairs. Unlike encerramentoPrevisaoDeducao, the amount is the balance of
	 * the account to be debited.
	 */
	private static void encerramentoFixacao(EddyConnection transacao) throws SQLException {
		
		int[] debitar = {
				522190109,
				522190400,
				622130200,
				622110000,
				622130400,
				622130300,
				622120200,
				622130100,
				622210000,
				622220000,
				622290000,
				622300000
		};

		int[] creditar = {
				522190101,
				522190101,
				522110100,
				522110100,
				522110100,
				522190400,
				522110100,
				522110100,
				522210000,
				522220000,
				522290000,
				522300000
		};

		for (int i = 0; i < debitar.length; i++) {
			int conta_debitar = debitar[i];
			int conta_creditar = creditar[i];

			// Through month 13, so a pair whose debit account was credited by an earlier pair of
			// this loop still reads only the pre-closing balance.
			String sql = 
				"select P.ID_REGPLANO, sum(VL_DEBITO), sum(VL_CREDITO), P.NATUREZA from CONTABIL_RAZAO R"+ "\n"+ 
				"inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO"+ "\n"+ 
				"where P.ID_PLANO = '"+conta_debitar+"'"+ "\n"+ 
				"and R.ID_EXERCICIO = "+ Global.exercicio+" and R.MES <= 13"+ "\n"+ 
				"and R.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+ "\n"+
				"group by P.ID_REGPLANO, P.NATUREZA";

			ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
			double valor = 0;
			
			if (rs.next()) {

				if (rs.getString(4).equals("D"))
					valor = rs.getDouble(2) - rs.getDouble(3);
				else
					valor = rs.getDouble(3) - rs.getDouble(2);
								

                rs.getStatement().close();

				String tmp = String.valueOf(conta_debitar);
				conta_debitar = Funcao.getIdPlanoConta(transacao,
						tmp, Global.exercicio);
				if (conta_debitar == -1)
					throw new RuntimeException("Plano de contas nao encontrado: "+tmp);

				tmp = String.valueOf(conta_creditar);
				conta_creditar = Funcao.getIdPlanoConta(transacao,
						tmp, Global.exercicio);
				if (conta_creditar == -1)
					throw new RuntimeException("Plano de contas nao encontrado: "+tmp);

				int devedor,credor;
				
				if (valor < 0) {
					devedor = conta_creditar;
					credor = conta_debitar;
				}
				else {
					devedor = conta_debitar;
					credor = conta_creditar;
				}

				valor = valor < 0 ? -1 * valor : valor;
				
				/*Insere lançamento de transferência no DIÁRIO e no RAZÃO*/
				Contabilizacao.processarDiario(transacao, Global.Orgao.id,
						Global.exercicio, -1, "GEN", credor, devedor,valor, 
						"31/12/"+Global.exercicio, null, 14,Global.gAcesso.getSgbd());
				Contabilizacao.processarRazao(transacao, Global.Orgao.id,
						14, Global.exercicio,credor,true,valor);
				Contabilizacao.processarRazao(transacao, Global.Orgao.id,
						14, Global.exercicio,devedor,false,valor);
			}

		}
	}
	
	/**
	 * Closes the appropriation pairs. The amount is the balance of the account to be credited, and
	 * the loop bound is creditar.length, so debitar must be at least as long.
	 */
	private static void encerramentoDotacao(EddyConnection transacao) throws SQLException {
		
		int[] debitar = {
				522139900,
				522139900,
				522139900,
				522139900,
				522139900,
				
				522190400,
				522190400,
				522190400,
				522190400,
				
				521110000
		};

		int[] creditar = {
				522130100,
				522130200,
				522130300,
				522130400,
				522130700,

				522120100,
				522120201,
				522120202,
				522120203,
				
				621320000
		};

		for (int i = 0; i < creditar.length; i++) {
			int conta_debitar = debitar[i];
			int conta_creditar = creditar[i];

			String sql = 
				"select P.ID_REGPLANO, sum(VL_DEBITO), sum(VL_CREDITO), P.NATUREZA from CONTABIL_RAZAO R"+ "\n"+ 
				"inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO"+ "\n"+ 
				"where P.ID_PLANO = '"+conta_creditar+"'"+ "\n"+ 
				"and R.ID_EXERCICIO = "+ Global.exercicio+" and R.MES <= 13"+ "\n"+ 
				"and R.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+ "\n"+
				"group by P.ID_REGPLANO, P.NATUREZA";

			ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
			double valor = 0;
			
			if (rs.next()) {

				if (rs.getString(4).equals("D"))
					valor = rs.getDouble(2) - rs.getDouble(3);
				else
					valor = rs.getDouble(3) - rs.getDouble(2);
								

                rs.getStatement().close();

				String tmp = String.valueOf(conta_debitar);
				conta_debitar = Funcao.getIdPlanoConta(transacao,
						tmp, Global.exercicio);
				if (conta_debitar == -1)
					throw new RuntimeException("Plano de contas nao encontrado: "+tmp);

				tmp = String.valueOf(conta_creditar);
				conta_creditar = Funcao.getIdPlanoConta(transacao,
						tmp, Global.exercicio);
				if (conta_creditar == -1)
					throw new RuntimeException("Plano de contas nao encontrado: "+tmp);

				int devedor,credor;
				
				if (valor < 0) {
					devedor = conta_creditar;
					credor = conta_debitar;
				}
				else {
					devedor = conta_debitar;
					credor = conta_creditar;
				}

				valor = valor < 0 ? -1 * valor : valor;
				
				/*Insere lançamento de transferência no DIÁRIO e no RAZÃO*/
				Contabilizacao.processarDiario(transacao, Global.Orgao.id,
						Global.exercicio, -1, "GEN", credor, devedor,valor, 
						"31/12/"+Global.exercicio, null, 14,Global.gAcesso.getSgbd());
				Contabilizacao.processarRazao(transacao, Global.Orgao.id,
						14, Global.exercicio,credor,true,valor);
				Contabilizacao.processarRazao(transacao, Global.Orgao.id,
						14, Global.exercicio,devedor,false,valor);
			}

		}
	}
	
	/**
	 * Closes the commitment execution pairs. The amount is the balance of the account to be
	 * debited.
	 */
	private static void encerramentoExecucaoEmpenho(EddyConnection transacao) throws SQLException {
		
		int[] debitar = {
				522910900,
				622910100,
				622910200,
				622910300,
				522910300,
				
				522910300,
				522920103,
				622920101,
				622920102,
				622920103,
				622920104
		};

		int[] creditar = {
				522910100,
				522910200,
				522920101,
				522920101,
				522920101,
				
				522920101,
				522920101,
				522910100,
				522910100,
				522910100,
				522910100
		};

		for (int i = 0; i < debitar.length; i++) {
			int conta_debitar = debitar[i];
			int conta_creditar = creditar[i];

			String sql = 
				"select P.ID_REGPLANO, sum(VL_DEBITO), sum(VL_CREDITO), P.NATUREZA from CONTABIL_RAZAO R"+ "\n"+ 
				"inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO"+ "\n"+ 
				"where P.ID_PLANO = '"+conta_debitar+"'"+ "\n"+ 
				"and R.ID_EXERCICIO = "+ Global.exercicio+" and R.MES <= 13"+ "\n"+ 
				"and R.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+ "\n"+
				"group by P.ID_REGPLANO, P.NATUREZA";

			ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
			double valor = 0;
			
			if (rs.next()) {

				if (rs.getString(4).equals("D"))
					valor = rs.getDouble(2) - rs.getDouble(3);
				else
					valor = rs.getDouble(3) - rs.getDouble(2);
								

                rs.getStatement().close();

				String tmp = String.valueOf(conta_debitar);
				conta_debitar = Funcao.getIdPlanoConta(transacao,
						tmp, Global.exercicio);
				if (conta_debitar == -1)
					throw new RuntimeException("Plano de contas nao encontrado: "+tmp);

				tmp = String.valueOf(conta_creditar);
				conta_creditar = Funcao.getIdPlanoConta(transacao,
						tmp, Global.exercicio);
				if (conta_creditar == -1)
					throw new RuntimeException("Plano de contas nao encontrado: "+tmp);

				int devedor,credor;
				
				if (valor < 0) {
					devedor = conta_creditar;
					credor = conta_debitar;
				}
				else {
					devedor = conta_debitar;
					credor = conta_creditar;
				}

				valor = valor < 0 ? -1 * valor : valor;
				
				/*Insere lançamento de transferência no DIÁRIO e no RAZÃO*/
				Contabilizacao.processarDiario(transacao, Global.Orgao.id,
						Global.exercicio, -1, "GEN", credor, devedor,valor, 
						"31/12/"+Global.exercicio, null, 14,Global.gAcesso.getSgbd());
				Contabilizacao.processarRazao(transacao, Global.Orgao.id,
						14, Global.exercicio,credor,true,valor);
				Contabilizacao.processarRazao(transacao, Global.Orgao.id,
						14, Global.exercicio,devedor,false,valor);
			}

		}
	}
	
	/**
	 * Moves what remains in 522190400 after the earlier closings of this run.
	 */
	private static void encerramentoSaldoOrcamento(EddyConnection transacao) throws SQLException {
		
		int[] debitar = {
				522190400
		};

		int[] creditar = {
				522110100
		};

		for (int i = 0; i < debitar.length; i++) {
			int conta_debitar = debitar[i];
			int conta_creditar = creditar[i];

			// Months up to 14 are read here, so the month-14 entries from encerramentoFixacao and
			// encerramentoDotacao that touch this account are included. This method must run after
			// them.
			String sql = 
				"select P.ID_REGPLANO, sum(VL_DEBITO), sum(VL_CREDITO), P.NATUREZA from CONTABIL_RAZAO R"+ "\n"+ 
				"inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO"+ "\n"+ 
				"where P.ID_PLANO = '"+conta_debitar+"'"+ "\n"+ 
				"and R.ID_EXERCICIO = "+ Global.exercicio+" and R.MES <= 14"+ "\n"+ 
				"and R.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+ "\n"+
				"group by P.ID_REGPLANO, P.NATUREZA";

			ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
			double valor = 0;
			
			if (rs.next()) {

				if (rs.getString(4).equals("D"))
					valor = rs.getDouble(2) - rs.getDouble(3);
				else
					valor = rs.getDouble(3) - rs.getDouble(2);
								

                rs.getStatement().close();

				String tmp = String.valueOf(conta_debitar);
				conta_debitar = Funcao.getIdPlanoConta(transacao,
						tmp, Global.exercicio);
				if (conta_debitar == -1)
					throw new RuntimeException("Plano de contas nao encontrado: "+tmp);

				tmp = String.valueOf(conta_creditar);
				conta_creditar = Funcao.getIdPlanoConta(transacao,
						tmp, Global.exercicio);
				if (conta_creditar == -1)
					throw new RuntimeException("Plano de contas nao encontrado: "+tmp);

				int devedor,credor;
				
				if (valor < 0) {
					devedor = conta_creditar;
					credor = conta_debitar;
				}
				else {
					devedor = conta_debitar;
					credor = conta_creditar;
				}

				valor = valor < 0 ? -1 * valor : valor;
				
				/*Insere lançamento de transferência no DIÁRIO e no RAZÃO*/
				Contabilizacao.processarDiario(transacao, Global.Orgao.id,
						Global.exercicio, -1, "GEN", credor, devedor,valor, 
						"31/12/"+Global.exercicio, null, 14,Global.gAcesso.getSgbd());
				Contabilizacao.processarRazao(transacao, Global.Orgao.id,
						14, Global.exercicio,credor,true,valor);
				Contabilizacao.processarRazao(transacao, Global.Orgao.id,
						14, Global.exercicio,devedor,false,valor);
			}

		}
	}
	
	/**
	 * Closes the control accounts, using the balance of the account to be debited through month
	 * 13.
	 */
	private static void encerramentoControle(EddyConnection transacao) throws SQLException {
		
		int[] debitar = {
				722110209,
				822110201,
				822110202,
				
				722110309,
				822110301,
				822110302,
				
				722110409,
				822110401,
				822110402,
				
				722110509,
				822110501,
				822110502,
				
				822120101,
				822120102,
				
				791190000,
				891110000,
				891120000,
				
				722110109,
				822110101,
				822110102,
				822110103,
				822110104
		};

		int[] creditar = {
				722110201,
				722110201,
				722110201,
				
				722110301,
				722110301,
				722110301,
				
				722110401,
				722110402,
				722110402,
				
				722110501,
				722110502,
				722110502,
				
				722120100,
				722120100,
				
				891190000,
				791110000,
				791110000,
				
				722110101,
				722110101,
				722110101,
				722110101,
				722110101
		};

		for (int i = 0; i < debitar.length; i++) {
			int conta_debitar = debitar[i];
			int conta_creditar = creditar[i];

			if(conta_creditar == 722110102)
				System.out.println("xx");
			
			String sql = 
				"select P.ID_REGPLANO, sum(VL_DEBITO), sum(VL_CREDITO), P.NATUREZA from CONTABIL_RAZAO R"+ "\n"+ 
				"inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO"+ "\n"+ 
				"where P.ID_PLANO = '"+conta_debitar+"'"+ "\n"+ 
				"and R.ID_EXERCICIO = "+ Global.exercicio+" and R.MES <= 13"+ "\n"+ 
				"and R.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+ "\n"+
				"group by P.ID_REGPLANO, P.NATUREZA";

			ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
			
			
			double valor = 0;			
			if (rs.next()) {

				if (rs.getString(4).equals("D"))
					valor = rs.getDouble(2) - rs.getDouble(3);
				else
					valor = rs.getDouble(3) - rs.getDouble(2);
				

				// Zero balances are skipped here. The statement is closed only inside this branch,
				// before the lookups.
				if (valor != 0.0) {
					
					rs.getStatement().close();
					
					String tmp = String.valueOf(conta_debitar);
					conta_debitar = Funcao.getIdPlanoConta(transacao,
							tmp, Global.exercicio);
					if (conta_debitar == -1)
						throw new RuntimeException("Plano de contas nao encontrado: "+tmp);

					tmp = String.valueOf(conta_creditar);
					conta_creditar = Funcao.getIdPlanoConta(transacao,
							tmp, Global.exercicio);
					if (conta_creditar == -1)
						throw new RuntimeException("Plano de contas nao encontrado: "+tmp);

					int devedor,credor;
					
					if (valor < 0) {
						devedor = conta_creditar;
						credor = conta_debitar;
					}
					else {
						devedor = conta_debitar;
						credor = conta_creditar;
					}

					valor = valor < 0 ? -1 * valor : valor;
					
					/*Insere lançamento de transferência no DIÁRIO e no RAZÃO*/
					Contabilizacao.processarDiario(transacao, Global.Orgao.id,
							Global.exercicio, -1, "GEN", credor, devedor,valor, 
							"31/12/"+Global.exercicio, null, 14,Global.gAcesso.getSgbd());
					Contabilizacao.processarRazao(transacao, Global.Orgao.id,
							14, Global.exercicio,credor,true,valor);
					Contabilizacao.processarRazao(transacao, Global.Orgao.id,
							14, Global.exercicio,devedor,false,valor);
				}	
			}
		}
	}
	
    /**
     * Closes the FUNDEB pairs after every other closing. The amount is the balance of the account
     * to be debited.
     */
    private static void encerramentoFundeb(EddyConnection transacao) throws SQLException {
            
        int[] debitar_1 = {
                621310000,
                621110000,
                621120100,
                621310100,
                521120101,
                521120101,
                521120200,
                521120200,
                621390000,
                521210100,
                522110100,
                522910100,
                522920101,
                522910200,
                522190101,
                522920101
        };
        
        
        int[] creditar_1 = {
                621120100,
                521110000,
                521120101,
                521120101,
                621120100,
                621310100,
                621120200,
                621320000,
                521110000,
                521110000,
                522190101,
                522920101,
                522910300,
                522920101,
                522110100,
                522910300
		};
        
        for (int i = 0; i < debitar_1.length; i++) {
            int conta_debitar = debitar_1[i];
            int conta_creditar = creditar_1[i];

            // NATUREZA is not selected, so the balance is always debits minus credits, whatever
            // the account's nature. Months up to 14 are read, so entries posted earlier in this
            // run are included.
            String sql = 
                "select P.ID_REGPLANO, sum(VL_DEBITO), sum(VL_CREDITO) from CONTABIL_RAZAO R"+ "\n"+ 
                "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO"+ "\n"+ 
                "where P.ID_PLANO = '"+conta_debitar+"'"+ "\n"+ 
                "and R.ID_EXERCICIO = "+ Global.exercicio+" and R.MES <= 14"+ "\n"+ 
                "and R.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+ "\n"+
                "group by P.ID_REGPLANO, P.NATUREZA";

            ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
            
            
            double valor = 0;
                       
            if (rs.next()) {
                
                // With debits 300 and credits 800 the value is -500.
                valor = rs.getDouble(2) - rs.getDouble(3);

                if (valor != 0.0) {
                    
                    rs.getStatement().close();
                    
                    String tmp = String.valueOf(conta_debitar);
                    conta_debitar = Funcao.getIdPlanoConta(transacao, tmp, Global.exercicio);
                    if (conta_debitar == -1)
                        throw new RuntimeException("Plano de contas nao encontrado: "+tmp);

                    tmp = String.valueOf(conta_creditar);
                    conta_creditar = Funcao.getIdPlanoConta(transacao, tmp, Global.exercicio);
                    if (conta_creditar == -1)
                        throw new RuntimeException("Plano de contas nao encontrado: "+tmp);

                    // the entry always debits the first account, whatever the sign of the balance
                    int devedor = conta_debitar;
                    int credor = conta_creditar;

                    // In that example 500 is posted, still debiting the first account, because the
                    // sign does not change direction here.
                    valor = valor < 0 ? -1 * valor : valor;
                    
                    /*Insere lançamento de transferência no DIÁRIO e no RAZÃO*/
                    Contabilizacao.processarDiario(transacao, Global.Orgao.id,
                            Global.exercicio, -1, "GEN", credor, devedor,valor, 
                            "31/12/"+Global.exercicio, null, 14,Global.gAcesso.getSgbd());
                    
                    Contabilizacao.processarRazao(transacao, Global.Orgao.id,
                            14, Global.exercicio,credor,true,valor);
                    
                    Contabilizacao.processarRazao(transacao, Global.Orgao.id,
                            14, Global.exercicio,devedor,false,valor);
                }
                                
                
            }
        }
    }

	/**
	 * Runs the whole month-14 closing in one transaction. A missing plan account in any step
	 * throws and stops the steps after it.
	 */
	static void contabilizarMesQuatorze(EddyConnection transacao) throws SQLException {
		
		apuracaoSuperavitDeficitReceita(transacao);
		apuracaoSuperavitDeficitDespesa(transacao);
		
		encerramentoPrevisaoInicial(transacao);
		encerramentoFixacao(transacao);
		encerramentoDotacao(transacao);
		encerramentoExecucaoEmpenho(transacao);
		encerramentoControle(transacao);
		// Must follow encerramentoFixacao and encerramentoDotacao, whose month-14 entries it
		// reads.
		encerramentoSaldoOrcamento(transacao);
        encerramentoPrevisaoDeducao(transacao);
        encerramentoPrevisaoAdicional(transacao);
        // Last, because it reads month 14 and so depends on every entry posted before it.
        encerramentoFundeb(transacao);
		
	}

}
