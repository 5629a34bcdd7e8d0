/*
 * Builds the monthly general ledger trial balance for the current organ. One query sums the
 * journal per plan account into prior-month and current-month debits and credits. Each row with a
 * nine-digit account becomes a MovimentoMensal_ once MovimentoContabil_.fixarMovimentoContabil
 * accepts it. In validation mode the run stops after the count is logged. Otherwise it fills the
 * descriptor, serialises with XStream, writes the file, stores it with guardarArquivo, and
 * commits. Any exception rolls the transaction back and is logged as critical.
 */
package syriria.contascontabeis;

import com.thoughtworks.xstream.XStream;
import componente.Acesso;
import componente.Util;
import contabil.Global;
import contabil.TipoItemLog;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import syriria.ExportarSyririaAbstrato;
import syriria.contascontabeis.xml.BalanceteContabilGeral_;
import syriria.contascontabeis.xml.MovimentoMensal_;
import syriria.contascorrentes.ExportarContasCorrentes;
import syriria.ppl.xml.MovimentoContabil_;

/**
 * Balancete contábil do mês (BalanceteContabilGeral_) do órgão atual: para cada conta com
 * lançamento no diário até o mês, o saldo dos meses anteriores e o movimento a débito e a
 * crédito do mês. Grava o XML na pasta escolhida e o guarda em CONTABIL_TRIBUNAL_ARQUIVO.
 */
public class ExportarContasContabeis extends ExportarSyririaAbstrato {

    public static final String DESCRICAO_ARQUIVO = "SYRIRIA - CONTA CONTABIL ISOL";
    /**
     * Subversion letter shared by the XML class, the XStream setup and the description text.
     */
    private static final String SUBVER = "A";

    private final Acesso acesso;

    public ExportarContasContabeis(Acesso acesso) {
        this.acesso = acesso;
    }

    @Override
    public void exportar() {
        try {
            // Index 0 is the entity code, used for the descriptor and for each account's
            // EntidadeCtb; index 1 is the municipality code.
            int[] tribunalSiafi = getTribunalSiafi();
            BalanceteContabilGeral_ balancete = new BalanceteContabilGeral_(Global.exercicio, SUBVER);
            // The list is created here so rows can be added while reading the result set.
            balancete.setMovimentoContabil(new ArrayList<MovimentoMensal_>());
            log.setAndamento((validar ? "Validando" : "Exportando") + " contas contábeis...");
            // Each journal line joins the plan account on either its debit or its credit side, and
            // the four sums split by side and by month before or equal to the chosen one. For
            // example, with mes 3, an account debited 100 in month 1 and credited 40 in month 3
            // gives 100, 0, 0, 40. Lines after the chosen month are filtered out by the WHERE
            // clause.
            String sql = "select P.ID_PLANO, P.NATUREZA,\n"
                    + "sum(case when D.ID_DEVEDORA = P.ID_REGPLANO and D.MES < ? then D.VALOR else 0 end),\n"
                    + "sum(case when D.ID_CREDORA = P.ID_REGPLANO and D.MES < ? then D.VALOR else 0 end),\n"
                    + "sum(case when D.ID_DEVEDORA = P.ID_REGPLANO and D.MES = ? then D.VALOR else 0 end),\n"
                    + "sum(case when D.ID_CREDORA = P.ID_REGPLANO and D.MES = ? then D.VALOR else 0 end)\n"
                    + "from CONTABIL_DIARIO D\n"
                    + "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = D.ID_DEVEDORA or P.ID_REGPLANO = D.ID_CREDORA\n"
                    + "where D.ID_ORGAO = ? and D.ID_EXERCICIO = ? and D.MES <= ?\n"
                    + "group by P.ID_PLANO, P.NATUREZA\norder by P.ID_PLANO";
            PreparedStatement ps = transacao.prepareStatement(sql);
            try {
            // Parameters 1 to 4 are the month used by the four CASE tests, all the same value.
            for (int i = 1; i <= 4; i++) {
                ps.setInt(i, mes);
            }
            ps.setString(5, Global.Orgao.id);
            ps.setInt(6, Global.exercicio);
            ps.setInt(7, mes);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                String conta = rs.getString(1);
                // Null or non-nine-digit accounts are logged as critical and skipped, so their
                // amounts do not reach the file.
                if (conta == null || !conta.matches("\\d{9}")) {
                    log.addLogItem("Contas contábeis", "Conta fora do padrão de nove dígitos; lançamentos ignorados.", "Conta: " + conta, TipoItemLog.Critico);
                    continue;
                }
                MovimentoMensal_ mm = new MovimentoMensal_();
                mm.getCodigoContabil().setContaContabil(conta);
                mm.getCodigoContabil().setEntidadeCtb(tribunalSiafi[0]);
                // The columns are passed as prior credit (4), prior debit (3), month credit (6),
                // month debit (5), plus whether the account's nature is "C". The row is kept only
                // when the call returns true.
                if (MovimentoContabil_.fixarMovimentoContabil(mm.getMovimentoContabil(), rs.getDouble(4), rs.getDouble(3), rs.getDouble(6),
                        rs.getDouble(5), "C".equals(rs.getString(2)))) {
                    balancete.getMovimentoContabil().add(mm);
                }
            }
            } finally {
                // The statement is closed even when reading fails, before the outer catch runs.
                ps.close();
            }
            // Validation ends here, before the descriptor, the file, the stored copy and the
            // commit.
            if (validar) {
                log.addLogItem("Contas contábeis", "Validação concluída: " + balancete.getMovimentoContabil().size() + " conta(s).", TipoItemLog.Normal);
                return;
            }
            balancete.getDescritor().AnoExercicio = Global.exercicio;
            balancete.getDescritor().TipoDocumento = "BALANCETE-ISOLADO-CONTA-CONTABIL";
            balancete.getDescritor().Entidade = tribunalSiafi[0];
            balancete.getDescritor().Municipio = tribunalSiafi[1];
            // The creation date is the moment of export.
            balancete.getDescritor().DataCriacaoXML = Util.parseDateToXML(new java.util.Date());
            balancete.getDescritor().MesExercicio = mes;
            log.setAndamento("Salvando XML...");
            XStream xstream = new XStream();
            prepararXStream(xstream, SUBVER, Global.exercicio);
            String xml = xstream.toXML(balancete);
            // gravarXml returns the path shown in the final log line.
            String arquivo = gravarXml(tribunalSiafi, "contascontabeis", xml);
            guardarArquivo(DESCRICAO_ARQUIVO, xml);
            // The commit comes after the file is written and stored, so a failure in either
            // reaches the rollback below.
            transacao.commit();
            log.addLogItem("Contas contábeis", balancete.getMovimentoContabil().size() + " conta(s) exportada(s) em " + arquivo + ".", TipoItemLog.Normal);
        } catch (Exception ex) {
            try {
                // A failing rollback is ignored so that the original exception is the one logged.
                transacao.rollback();
            } catch (Exception e) {
            }
            log.addLogItem("Contas contábeis", "Falha ao exportar: " + ex.getMessage(), TipoItemLog.Critico);
            // The error dialog appears only when the log allows it; the critical log item is
            // always added.
            if (log.podeExibirErro()) {
                Util.erro("Falha ao exportar contas contábeis.", ex);
            }
        }
    }

    /**
     * Nomes dos elementos do balancete contábil; serve para gravar e para ler os arquivos (o
     * leiaute é o mesmo em todas as subversões e exercícios).
     */
    public static void prepararXStream(XStream xstream, String subver, int id_exercicio) {
        xstream.alias("BalanceteContabilGeral", BalanceteContabilGeral_.class);
        // Each MovimentoMensal_ is written as a repeated MovimentoContabil element directly under
        // the root, with no wrapper element.
        xstream.addImplicitCollection(BalanceteContabilGeral_.class, "MovimentoContabil", "MovimentoContabil", MovimentoMensal_.class);
        // The descriptor and namespace attributes are set up by the same code the current-accounts
        // balance uses.
        ExportarContasCorrentes.prepararDescritor(xstream);
    }

    @Override
    public boolean suportaValidar() {
        return true;
    }

    @Override
    public boolean suportaRelatorio() {
        return false;
    }

    @Override
    public boolean suportaMes() {
        return true;
    }

    @Override
    public boolean isCaminhoPasta() {
        return true;
    }

    @Override
    public String getDescricao() {
        // The description reads the exercise number followed by "A", for example "(ver. " plus the
        // exercise plus "A)".
        return "Balancete de contas contábeis (ver. " + Global.exercicio + SUBVER + ")";
    }
}
