/*
 * Builds creditor/supplier current-account entries from accounting movements. The constructor
 * stores the run parameters and fills the list of ledger account codes. exportar then runs one
 * query on SYRIRIA_CREDOR_FORNECEDOR, restricted to those codes and to the given organs, exercise
 * and month. Each result row is checked first on its debit side and then on its credit side; for
 * each side whose account is listed, a CredorFornecedor_ is built, its creditor identification is
 * taken from one of two document/type column pairs by account-prefix rules, and its value goes to
 * initial balance or to period movement by month. Entries that share a current-account id are
 * merged with MovimentoContabil_.acumular and appended to the caller's list.
 */
package syriria.contascorrentes;

import syriria.LogInterface;
import syriria.cadastroscontabeis.xml.CNPJ_;
import syriria.cadastroscontabeis.xml.CPF_;
import syriria.cadastroscontabeis.xml.IdentificacaoEspecial_;
import syriria.cadastroscontabeis.xml.IdentificacaoInscricaoGenerica_;
import syriria.contascorrentes.xml.CredorFornecedor_;
import syriria.ppl.xml.MovimentoContabil_;

import componente.Acesso;
import componente.EddyConnection;

import contabil.Global;
import contabil.TipoItemLog;

import eddydata.sql.Conjunto;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Identificação do Credor/Fornecedor: gera as contas correntes de credor/fornecedor
 * a partir dos movimentos contábeis das contas listadas.
 */
public class CredorFornecedor {

  /**
   * Connection used only to prepare the single query in exportar; this class closes the statement
   * it prepares but never the connection itself.
   */
  private EddyConnection transacao;
  /**
   * Exercise id, bound as the first query parameter in exportar.
   */
  private int id_exercicio;
  /**
   * Its string form is spliced straight into the SQL text after "ID_ORGAO in", so it must render
   * as a list that the database accepts there.
   */
  private Conjunto orgaos;
  /**
   * Target month, bound as the second query parameter. It is also compared with each row's MES to
   * decide whether the row's value counts as initial balance or as movement of the period.
   */
  private int mes;
  /**
   * Receives one Critico item for every row side that exportar skips because the creditor is
   * missing or invalid.
   */
  private LogInterface log;
  private boolean validar;
  private Acesso acesso;
  /**
   * Filled once by iniciarContas from the constructor. It is used both spliced into the SQL, with
   * its quotes kept, and with the quotes stripped as the set exportar checks each side against.
   */
  private Conjunto contasContabeis;
  /**
   * When true, the query takes every month up to mes with "<=", so earlier months feed the initial
   * balance; when false it takes only rows with MES equal to mes.
   */
  private boolean calcularSaldoAnterior;

  /**
   * Stores the parameters and then builds the account list, so exportar can be called right after
   * construction. No database access happens here.
   */
  public CredorFornecedor(EddyConnection transacao, int id_exercicio, Conjunto orgaos, int mes, LogInterface log, boolean validar, Acesso acesso, boolean calcularSaldoAnterior) {
    this.transacao = transacao;
    this.id_exercicio = id_exercicio;
    this.orgaos = orgaos;
    this.mes = mes;
    this.log = log;
    this.validar = validar;
    this.acesso = acesso;
    this.calcularSaldoAnterior = calcularSaldoAnterior;
    iniciarContas();
  }

  // Contas contábeis (entre aspas simples, para uso direto no SQL) que possuem conta corrente de credor/fornecedor
  private void iniciarContas() {
    // A fresh Conjunto replaces whatever list was there, so calling this again does not duplicate
    // codes.
    contasContabeis = new Conjunto();

    // Every code must keep exactly one single quote on each side. exportar removes the first and
    // last character to get the bare code, so an entry written without quotes would lose its first
    // and last digits and never match a query result.
    contasContabeis.addElemento("'812219901'");
    contasContabeis.addElemento("'811210101'");
    contasContabeis.addElemento("'811210104'");
    contasContabeis.addElemento("'812210101'");
    contasContabeis.addElemento("'812210104'");
    contasContabeis.addElemento("'811219901'");
    contasContabeis.addElemento("'811219904'");
    contasContabeis.addElemento("'812219904'");

    contasContabeis.addElemento("'112410101'");
    contasContabeis.addElemento("'112410201'");
    contasContabeis.addElemento("'112410301'");
    contasContabeis.addElemento("'112410302'");
    contasContabeis.addElemento("'112410701'");
    contasContabeis.addElemento("'112410702'");
    contasContabeis.addElemento("'112410703'");
    contasContabeis.addElemento("'112410704'");

    contasContabeis.addElemento("'112420101'");
    contasContabeis.addElemento("'112420201'");
    contasContabeis.addElemento("'112420301'");
    contasContabeis.addElemento("'112420302'");
    contasContabeis.addElemento("'112420701'");
    contasContabeis.addElemento("'112420702'");
    contasContabeis.addElemento("'112420703'");
    contasContabeis.addElemento("'112420704'");

    contasContabeis.addElemento("'112430101'");
    contasContabeis.addElemento("'112430201'");
    contasContabeis.addElemento("'112430301'");
    contasContabeis.addElemento("'112430302'");
    contasContabeis.addElemento("'112430701'");
    contasContabeis.addElemento("'112430702'");
    contasContabeis.addElemento("'112430703'");
    contasContabeis.addElemento("'112430704'");

    contasContabeis.addElemento("'112440101'");
    contasContabeis.addElemento("'112440201'");
    contasContabeis.addElemento("'112440301'");
    contasContabeis.addElemento("'112440302'");
    contasContabeis.addElemento("'112440701'");
    contasContabeis.addElemento("'112440702'");
    contasContabeis.addElemento("'112440703'");
    contasContabeis.addElemento("'112440704'");

    contasContabeis.addElemento("'112450101'");
    contasContabeis.addElemento("'112450201'");
    contasContabeis.addElemento("'112450301'");
    contasContabeis.addElemento("'112450302'");
    contasContabeis.addElemento("'112450701'");
    contasContabeis.addElemento("'112450702'");
    contasContabeis.addElemento("'112450703'");
    contasContabeis.addElemento("'112450704'");

    contasContabeis.addElemento("'113110101'");
    contasContabeis.addElemento("'113110102'");
    contasContabeis.addElemento("'113110103'");
    contasContabeis.addElemento("'113110104'");
    contasContabeis.addElemento("'113110105'");
    contasContabeis.addElemento("'113110106'");
    contasContabeis.addElemento("'113110108'");
    contasContabeis.addElemento("'113110199'");
    contasContabeis.addElemento("'113110200'");
    contasContabeis.addElemento("'113110300'");
    contasContabeis.addElemento("'113119900'");

    contasContabeis.addElemento("'113210100'");
    contasContabeis.addElemento("'113210200'");
    contasContabeis.addElemento("'113210300'");
    contasContabeis.addElemento("'113210400'");
    contasContabeis.addElemento("'113210500'");
    contasContabeis.addElemento("'113210600'");
    contasContabeis.addElemento("'113210700'");
    contasContabeis.addElemento("'113210800'");
    contasContabeis.addElemento("'113210900'");
    contasContabeis.addElemento("'113211000'");
    contasContabeis.addElemento("'113211100'");
    contasContabeis.addElemento("'113211200'");
    contasContabeis.addElemento("'113211300'");
    contasContabeis.addElemento("'113211400'");
    contasContabeis.addElemento("'113219900'");

    contasContabeis.addElemento("'113310100'");

    contasContabeis.addElemento("'113410100'");
    contasContabeis.addElemento("'113410200'");
    contasContabeis.addElemento("'113410300'");

    contasContabeis.addElemento("'113510100'");
    contasContabeis.addElemento("'113510200'");
    contasContabeis.addElemento("'113510300'");
    contasContabeis.addElemento("'113519800'");
    contasContabeis.addElemento("'113519900'");

    contasContabeis.addElemento("'113520100'");
    contasContabeis.addElemento("'113529900'");

    contasContabeis.addElemento("'113530100'");
    contasContabeis.addElemento("'113539900'");

    contasContabeis.addElemento("'113540100'");
    contasContabeis.addElemento("'113549900'");

    contasContabeis.addElemento("'113550100'");
    contasContabeis.addElemento("'113559900'");

    // Codes with prefix 1138 are the ones matched by the "1138" tests that exportar uses to pick
    // the creditor document column pair.
    contasContabeis.addElemento("'113810100'");
    contasContabeis.addElemento("'113810200'");
    contasContabeis.addElemento("'113810300'");
    contasContabeis.addElemento("'113810400'");
    contasContabeis.addElemento("'113810600'");
    contasContabeis.addElemento("'113810700'");
    contasContabeis.addElemento("'113810800'");
    contasContabeis.addElemento("'113810900'");
    contasContabeis.addElemento("'113811000'");
    contasContabeis.addElemento("'113811100'");
    contasContabeis.addElemento("'113811200'");
    contasContabeis.addElemento("'113811300'");
    contasContabeis.addElemento("'113811400'");
    contasContabeis.addElemento("'113811500'");
    contasContabeis.addElemento("'113811600'");
    contasContabeis.addElemento("'113811700'");
    contasContabeis.addElemento("'113811800'");
    contasContabeis.addElemento("'113812000'");
    contasContabeis.addElemento("'113812300'");
    contasContabeis.addElemento("'113812400'");
    contasContabeis.addElemento("'113812700'");
    contasContabeis.addElemento("'113812800'");
    contasContabeis.addElemento("'113812900'");
    contasContabeis.addElemento("'113813001'");
    contasContabeis.addElemento("'113813002'");
    contasContabeis.addElemento("'113813100'");
    contasContabeis.addElemento("'113819900'");

    contasContabeis.addElemento("'114110100'");
    contasContabeis.addElemento("'114110200'");
    contasContabeis.addElemento("'114110300'");
    contasContabeis.addElemento("'114110500'");
    contasContabeis.addElemento("'114110800'");

    contasContabeis.addElemento("'115710000'");

    contasContabeis.addElemento("'119110000'");
    contasContabeis.addElemento("'119210000'");
    contasContabeis.addElemento("'119310000'");
    contasContabeis.addElemento("'119410000'");
    contasContabeis.addElemento("'119510000'");
    contasContabeis.addElemento("'119610000'");
    contasContabeis.addElemento("'119710000'");

    contasContabeis.addElemento("'121110301'");
    contasContabeis.addElemento("'121110302'");
    contasContabeis.addElemento("'121110303'");
    contasContabeis.addElemento("'121110399'");
    contasContabeis.addElemento("'121110402'");

    contasContabeis.addElemento("'121120301'");
    contasContabeis.addElemento("'121120302'");
    contasContabeis.addElemento("'121120303'");
    contasContabeis.addElemento("'121120399'");

    contasContabeis.addElemento("'121130301'");
    contasContabeis.addElemento("'121130302'");
    contasContabeis.addElemento("'121130303'");
    contasContabeis.addElemento("'121130399'");

    contasContabeis.addElemento("'121140300'");
    contasContabeis.addElemento("'121150300'");

    contasContabeis.addElemento("'121210101'");
    contasContabeis.addElemento("'121210199'");

    contasContabeis.addElemento("'121210401'");
    contasContabeis.addElemento("'121210402'");
    contasContabeis.addElemento("'121210403'");
    contasContabeis.addElemento("'121210404'");
    contasContabeis.addElemento("'121210405'");
    contasContabeis.addElemento("'121210406'");
    contasContabeis.addElemento("'121210407'");
    contasContabeis.addElemento("'121210408'");
    contasContabeis.addElemento("'121210409'");
    contasContabeis.addElemento("'121210410'");
    contasContabeis.addElemento("'121210499'");

    contasContabeis.addElemento("'121210501'");
    contasContabeis.addElemento("'121210502'");
    contasContabeis.addElemento("'121210503'");
    contasContabeis.addElemento("'121210504'");
    contasContabeis.addElemento("'121210505'");
    contasContabeis.addElemento("'121210506'");
    contasContabeis.addElemento("'121210507'");
    contasContabeis.addElemento("'121210508'");
    contasContabeis.addElemento("'121210509'");
    contasContabeis.addElemento("'121210510'");
    contasContabeis.addElemento("'121210511'");
    contasContabeis.addElemento("'121210512'");
    contasContabeis.addElemento("'121210513'");
    contasContabeis.addElemento("'121210514'");
    contasContabeis.addElemento("'121210515'");
    contasContabeis.addElemento("'121210599'");

    contasContabeis.addElemento("'121210601'");
    contasContabeis.addElemento("'121210602'");
    contasContabeis.addElemento("'121210603'");
    contasContabeis.addElemento("'121210604'");
    contasContabeis.addElemento("'121210605'");
    contasContabeis.addElemento("'121210606'");
    contasContabeis.addElemento("'121210607'");
    contasContabeis.addElemento("'121210699'");

    contasContabeis.addElemento("'121210700'");

    contasContabeis.addElemento("'121219801'");
    contasContabeis.addElemento("'121219802'");
    contasContabeis.addElemento("'121219803'");
    contasContabeis.addElemento("'121219804'");
    contasContabeis.addElemento("'121219805'");
    contasContabeis.addElemento("'121219806'");
    contasContabeis.addElemento("'121219807'");
    contasContabeis.addElemento("'121219810'");
    contasContabeis.addElemento("'121219811'");
    contasContabeis.addElemento("'121219812'");
    contasContabeis.addElemento("'121219899'");

    contasContabeis.addElemento("'121910100'");
    contasContabeis.addElemento("'121910200'");
    contasContabeis.addElemento("'121910300'");
    contasContabeis.addElemento("'121910400'");
    contasContabeis.addElemento("'121910500'");
    contasContabeis.addElemento("'121910600'");
    contasContabeis.addElemento("'121910700'");
    contasContabeis.addElemento("'121919900'");

    contasContabeis.addElemento("'122110101'");
    contasContabeis.addElemento("'122110102'");
    contasContabeis.addElemento("'122110103'");
    contasContabeis.addElemento("'122110104'");
    contasContabeis.addElemento("'122110105'");
    contasContabeis.addElemento("'122110106'");
    contasContabeis.addElemento("'122110107'");
    contasContabeis.addElemento("'122110108'");
    contasContabeis.addElemento("'122110109'");
    contasContabeis.addElemento("'122110195'");
    contasContabeis.addElemento("'122110196'");
    contasContabeis.addElemento("'122110201'");
    contasContabeis.addElemento("'122110203'");
    contasContabeis.addElemento("'122110205'");
    contasContabeis.addElemento("'122110206'");
    contasContabeis.addElemento("'122110299'");

    contasContabeis.addElemento("'122120101'");
    contasContabeis.addElemento("'122120102'");
    contasContabeis.addElemento("'122120103'");
    contasContabeis.addElemento("'122120104'");
    contasContabeis.addElemento("'122120105'");
    contasContabeis.addElemento("'122120106'");
    contasContabeis.addElemento("'122120107'");
    contasContabeis.addElemento("'122120108'");
    contasContabeis.addElemento("'122120109'");
    contasContabeis.addElemento("'122120195'");
    contasContabeis.addElemento("'122120196'");
    contasContabeis.addElemento("'122120199'");
    contasContabeis.addElemento("'122120201'");
    contasContabeis.addElemento("'122120203'");
    contasContabeis.addElemento("'122120205'");
    contasContabeis.addElemento("'122120206'");
    contasContabeis.addElemento("'122120299'");

    contasContabeis.addElemento("'122130101'");
    contasContabeis.addElemento("'122130102'");
    contasContabeis.addElemento("'122130103'");
    contasContabeis.addElemento("'122130104'");
    contasContabeis.addElemento("'122130105'");
    contasContabeis.addElemento("'122130106'");
    contasContabeis.addElemento("'122130107'");
    contasContabeis.addElemento("'122130108'");
    contasContabeis.addElemento("'122130109'");
    contasContabeis.addElemento("'122130195'");
    contasContabeis.addElemento("'122130196'");
    contasContabeis.addElemento("'122130199'");
    contasContabeis.addElemento("'122130201'");
    contasContabeis.addElemento("'122130203'");
    contasContabeis.addElemento("'122130205'");
    contasContabeis.addElemento("'122130206'");
    contasContabeis.addElemento("'122130299'");

    contasContabeis.addElemento("'122140101'");
    contasContabeis.addElemento("'122140102'");
    contasContabeis.addElemento("'122140103'");
    contasContabeis.addElemento("'122140104'");
    contasContabeis.addElemento("'122140105'");
    contasContabeis.addElemento("'122140106'");
    contasContabeis.addElemento("'122140107'");
    contasContabeis.addElemento("'122140108'");
    contasContabeis.addElemento("'122140109'");
    contasContabeis.addElemento("'122140195'");
    contasContabeis.addElemento("'122140196'");
    contasContabeis.addElemento("'122140199'");
    contasContabeis.addElemento("'122140201'");
    contasContabeis.addElemento("'122140203'");
    contasContabeis.addElemento("'122140205'");
    contasContabeis.addElemento("'122140206'");
    contasContabeis.addElemento("'122140299'");

    contasContabeis.addElemento("'122150100'");
    contasContabeis.addElemento("'122150101'");
    contasContabeis.addElemento("'122150102'");
    contasContabeis.addElemento("'122150103'");
    contasContabeis.addElemento("'122150104'");
    contasContabeis.addElemento("'122150105'");
    contasContabeis.addElemento("'122150106'");
    contasContabeis.addElemento("'122150107'");
    contasContabeis.addElemento("'122150108'");
    contasContabeis.addElemento("'122150109'");
    contasContabeis.addElemento("'122150195'");
    contasContabeis.addElemento("'122150196'");
    contasContabeis.addElemento("'122150199'");
    contasContabeis.addElemento("'122150201'");
    contasContabeis.addElemento("'122150203'");
    contasContabeis.addElemento("'122150205'");
    contasContabeis.addElemento("'122150206'");
    contasContabeis.addElemento("'122150299'");

    // Codes from here with prefix 211 are matched by the "211" prefix tests in exportar's
    // document-column selection.
    contasContabeis.addElemento("'211110106'");

    contasContabeis.addElemento("'211410801'");
    contasContabeis.addElemento("'211411900'");
    contasContabeis.addElemento("'211419800'");
    contasContabeis.addElemento("'211419900'");
    contasContabeis.addElemento("'211420200'");
    contasContabeis.addElemento("'211429900'");
    contasContabeis.addElemento("'211430700'");
    contasContabeis.addElemento("'211430900'");
    contasContabeis.addElemento("'211431000'");
    contasContabeis.addElemento("'211439800'");
    contasContabeis.addElemento("'212110101'");
    contasContabeis.addElemento("'212110109'");
    contasContabeis.addElemento("'212110111'");
    contasContabeis.addElemento("'212110198'");
    contasContabeis.addElemento("'212110201'");
    contasContabeis.addElemento("'212110209'");
    contasContabeis.addElemento("'212110211'");
    contasContabeis.addElemento("'212110298'");
    contasContabeis.addElemento("'212110301'");
    contasContabeis.addElemento("'212110302'");
    contasContabeis.addElemento("'212130101'");
    contasContabeis.addElemento("'212130109'");
    contasContabeis.addElemento("'212130111'");
    contasContabeis.addElemento("'212130198'");
    contasContabeis.addElemento("'212130201'");
    contasContabeis.addElemento("'212130205'");
    contasContabeis.addElemento("'212130209'");
    contasContabeis.addElemento("'212130211'");
    contasContabeis.addElemento("'212130298'");
    contasContabeis.addElemento("'212130301'");
    contasContabeis.addElemento("'212130302'");
    contasContabeis.addElemento("'212140101'");
    contasContabeis.addElemento("'212140109'");
    contasContabeis.addElemento("'212140111'");
    contasContabeis.addElemento("'212140198'");
    contasContabeis.addElemento("'212140201'");
    contasContabeis.addElemento("'212140205'");
    contasContabeis.addElemento("'212140209'");
    contasContabeis.addElemento("'212140211'");
    contasContabeis.addElemento("'212140298'");
    contasContabeis.addElemento("'212140301'");
    contasContabeis.addElemento("'212140302'");
    contasContabeis.addElemento("'212150101'");
    contasContabeis.addElemento("'212150109'");
    contasContabeis.addElemento("'212150111'");
    contasContabeis.addElemento("'212150198'");
    contasContabeis.addElemento("'212150201'");
    contasContabeis.addElemento("'212150205'");
    contasContabeis.addElemento("'212150209'");
    contasContabeis.addElemento("'212150211'");
    contasContabeis.addElemento("'212150298'");
    contasContabeis.addElemento("'212150301'");
    contasContabeis.addElemento("'212150302'");
    contasContabeis.addElemento("'212210101'");
    contasContabeis.addElemento("'212210102'");
    contasContabeis.addElemento("'212210201'");
    contasContabeis.addElemento("'212210202'");
    contasContabeis.addElemento("'212310101'");
    contasContabeis.addElemento("'212310102'");
    contasContabeis.addElemento("'212310103'");
    contasContabeis.addElemento("'212310109'");
    contasContabeis.addElemento("'212310111'");
    contasContabeis.addElemento("'212310112'");
    contasContabeis.addElemento("'212310113'");
    contasContabeis.addElemento("'212310198'");
    contasContabeis.addElemento("'212310200'");
    contasContabeis.addElemento("'212311200'");
    contasContabeis.addElemento("'212330101'");
    contasContabeis.addElemento("'212330102'");
    contasContabeis.addElemento("'212330103'");
    contasContabeis.addElemento("'212330109'");
    contasContabeis.addElemento("'212330111'");
    contasContabeis.addElemento("'212330112'");
    contasContabeis.addElemento("'212330113'");
    contasContabeis.addElemento("'212330198'");
    contasContabeis.addElemento("'212330200'");
    contasContabeis.addElemento("'212331200'");
    contasContabeis.addElemento("'212340100'");
    contasContabeis.addElemento("'212340101'");
    contasContabeis.addElemento("'212340102'");
    contasContabeis.addElemento("'212340103'");
    contasContabeis.addElemento("'212340109'");
    contasContabeis.addElemento("'212340111'");
    contasContabeis.addElemento("'212340112'");
    contasContabeis.addElemento("'212340113'");
    contasContabeis.addElemento("'212340198'");
    contasContabeis.addElemento("'212340200'");
    contasContabeis.addElemento("'212341200'");

    contasContabeis.addElemento("'212350101'");
    contasContabeis.addElemento("'212350102'");

    contasContabeis.addElemento("'212410101'");
    contasContabeis.addElemento("'212410102'");
    contasContabeis.addElemento("'212410111'");
    contasContabeis.addElemento("'212410112'");

    contasContabeis.addElemento("'212510100'");
    contasContabeis.addElemento("'212510200'");
    contasContabeis.addElemento("'212510300'");
    contasContabeis.addElemento("'212510400'");
    contasContabeis.addElemento("'212511100'");
    contasContabeis.addElemento("'212511200'");
    contasContabeis.addElemento("'212511300'");
    contasContabeis.addElemento("'212511400'");

    contasContabeis.addElemento("'212530100'");
    contasContabeis.addElemento("'212530200'");
    contasContabeis.addElemento("'212530300'");
    contasContabeis.addElemento("'212530400'");
    contasContabeis.addElemento("'212531100'");
    contasContabeis.addElemento("'212531200'");
    contasContabeis.addElemento("'212531300'");
    contasContabeis.addElemento("'212531400'");

    contasContabeis.addElemento("'212540100'");
    contasContabeis.addElemento("'212540200'");
    contasContabeis.addElemento("'212540300'");
    contasContabeis.addElemento("'212540400'");
    contasContabeis.addElemento("'212541100'");
    contasContabeis.addElemento("'212541200'");
    contasContabeis.addElemento("'212541300'");
    contasContabeis.addElemento("'212541400'");

    contasContabeis.addElemento("'212550100'");
    contasContabeis.addElemento("'212550200'");
    contasContabeis.addElemento("'212550300'");
    contasContabeis.addElemento("'212550400'");
    contasContabeis.addElemento("'212551100'");
    contasContabeis.addElemento("'212551200'");
    contasContabeis.addElemento("'212551300'");
    contasContabeis.addElemento("'212551400'");

    contasContabeis.addElemento("'212610100'");
    contasContabeis.addElemento("'212610200'");
    contasContabeis.addElemento("'212610300'");
    contasContabeis.addElemento("'212610400'");
    contasContabeis.addElemento("'212611100'");
    contasContabeis.addElemento("'212611200'");
    contasContabeis.addElemento("'212611300'");
    contasContabeis.addElemento("'212611400'");

    // Codes with prefix 213 take part in the first pair of prefix tests in exportar.
    contasContabeis.addElemento("'213110101'");
    contasContabeis.addElemento("'213110102'");
    contasContabeis.addElemento("'213110103'");
    contasContabeis.addElemento("'213110109'");
    contasContabeis.addElemento("'213110111'");
    contasContabeis.addElemento("'213110112'");
    contasContabeis.addElemento("'213110113'");
    contasContabeis.addElemento("'213110199'");
    contasContabeis.addElemento("'213110301'");
    contasContabeis.addElemento("'213110311'");

    contasContabeis.addElemento("'213210101'");
    contasContabeis.addElemento("'213210102'");
    contasContabeis.addElemento("'213210103'");
    contasContabeis.addElemento("'213210109'");
    contasContabeis.addElemento("'213210111'");
    contasContabeis.addElemento("'213210112'");
    contasContabeis.addElemento("'213210113'");
    contasContabeis.addElemento("'213210199'");
    contasContabeis.addElemento("'213210201'");
    contasContabeis.addElemento("'213210202'");
    contasContabeis.addElemento("'213210203'");
    contasContabeis.addElemento("'213210209'");
    contasContabeis.addElemento("'213210211'");
    contasContabeis.addElemento("'213210212'");
    contasContabeis.addElemento("'213210213'");
    contasContabeis.addElemento("'213210299'");

    contasContabeis.addElemento("'218110000'");

    // Codes with prefix 2188 are the counterpart that every prefix test in exportar pairs with
    // 213, 211, 1138 or 2189.
    contasContabeis.addElemento("'218810103'");
    contasContabeis.addElemento("'218810105'");
    contasContabeis.addElemento("'218810111'");
    contasContabeis.addElemento("'218810113'");
    contasContabeis.addElemento("'218810114'");
    contasContabeis.addElemento("'218810115'");
    contasContabeis.addElemento("'218810199'");
    contasContabeis.addElemento("'218810200'");
    contasContabeis.addElemento("'218810301'");
    contasContabeis.addElemento("'218810302'");
    contasContabeis.addElemento("'218810401'");
    contasContabeis.addElemento("'218810402'");
    contasContabeis.addElemento("'218810403'");
    contasContabeis.addElemento("'218810404'");
    contasContabeis.addElemento("'218810405'");
    contasContabeis.addElemento("'218810499'");
    contasContabeis.addElemento("'218819900'");

    contasContabeis.addElemento("'218820100'");
    contasContabeis.addElemento("'218820200'");
    contasContabeis.addElemento("'218820300'");
    contasContabeis.addElemento("'218820400'");

    // Codes with prefix 2189 are matched by the debit-side "2189" test in exportar.
    contasContabeis.addElemento("'218910101'");
    contasContabeis.addElemento("'218910102'");
    contasContabeis.addElemento("'218910103'");
    contasContabeis.addElemento("'218910111'");
    contasContabeis.addElemento("'218910112'");
    contasContabeis.addElemento("'218910113'");
    contasContabeis.addElemento("'218910200'");
    contasContabeis.addElemento("'218910300'");
    contasContabeis.addElemento("'218910501'");
    contasContabeis.addElemento("'218910502'");
    contasContabeis.addElemento("'218910511'");
    contasContabeis.addElemento("'218910512'");
    contasContabeis.addElemento("'218910901'");
    contasContabeis.addElemento("'218910902'");
    contasContabeis.addElemento("'218910911'");
    contasContabeis.addElemento("'218910912'");
    contasContabeis.addElemento("'218911000'");
    contasContabeis.addElemento("'218911100'");
    contasContabeis.addElemento("'218911200'");
    contasContabeis.addElemento("'218911300'");
    contasContabeis.addElemento("'218911400'");
    contasContabeis.addElemento("'218912200'");
    contasContabeis.addElemento("'218912300'");
    contasContabeis.addElemento("'218913000'");
    contasContabeis.addElemento("'218913100'");
    contasContabeis.addElemento("'218913200'");
    contasContabeis.addElemento("'218913300'");
    contasContabeis.addElemento("'218913400'");

    contasContabeis.addElemento("'218920101'");
    contasContabeis.addElemento("'218920102'");
    contasContabeis.addElemento("'218920200'");
    contasContabeis.addElemento("'218920301'");
    contasContabeis.addElemento("'218920302'");
    contasContabeis.addElemento("'218920501'");
    contasContabeis.addElemento("'218920502'");
    contasContabeis.addElemento("'218920600'");
    contasContabeis.addElemento("'218929901'");
    contasContabeis.addElemento("'218929902'");

    contasContabeis.addElemento("'221429900'");

    contasContabeis.addElemento("'221439900'");

    contasContabeis.addElemento("'221440101'");
    contasContabeis.addElemento("'221449900'");

    contasContabeis.addElemento("'221450101'");
    contasContabeis.addElemento("'221459900'");

    contasContabeis.addElemento("'222110101'");
    contasContabeis.addElemento("'222110102'");
    contasContabeis.addElemento("'222110199'");
    contasContabeis.addElemento("'222110298'");
    contasContabeis.addElemento("'222110300'");

    contasContabeis.addElemento("'222130101'");
    contasContabeis.addElemento("'222130102'");
    contasContabeis.addElemento("'222130198'");
    contasContabeis.addElemento("'222130298'");
    contasContabeis.addElemento("'222130300'");

    contasContabeis.addElemento("'222140101'");
    contasContabeis.addElemento("'222140102'");
    contasContabeis.addElemento("'222140198'");
    contasContabeis.addElemento("'222140298'");
    contasContabeis.addElemento("'222140300'");

    contasContabeis.addElemento("'222150101'");
    contasContabeis.addElemento("'222150102'");
    contasContabeis.addElemento("'222150198'");
    contasContabeis.addElemento("'222150298'");
    contasContabeis.addElemento("'222150300'");

    contasContabeis.addElemento("'222210100'");
    contasContabeis.addElemento("'222210200'");
    contasContabeis.addElemento("'222210300'");

    contasContabeis.addElemento("'222310101'");
    contasContabeis.addElemento("'222310102'");
    contasContabeis.addElemento("'222310103'");
    contasContabeis.addElemento("'222310198'");
    contasContabeis.addElemento("'222310200'");

    contasContabeis.addElemento("'222330100'");
    contasContabeis.addElemento("'222330200'");
    contasContabeis.addElemento("'222330300'");

    contasContabeis.addElemento("'222340100'");
    contasContabeis.addElemento("'222340200'");
    contasContabeis.addElemento("'222340300'");

    contasContabeis.addElemento("'222350000'");

    contasContabeis.addElemento("'222410101'");
    contasContabeis.addElemento("'222410102'");
    contasContabeis.addElemento("'222410200'");

    contasContabeis.addElemento("'222510101'");
    contasContabeis.addElemento("'222510102'");
    contasContabeis.addElemento("'222510201'");
    contasContabeis.addElemento("'222510202'");
    contasContabeis.addElemento("'222510301'");
    contasContabeis.addElemento("'222510302'");
    contasContabeis.addElemento("'222510401'");
    contasContabeis.addElemento("'222510402'");

    contasContabeis.addElemento("'222530100'");
    contasContabeis.addElemento("'222530200'");

    contasContabeis.addElemento("'222540100'");
    contasContabeis.addElemento("'222540200'");

    contasContabeis.addElemento("'222550000'");

    contasContabeis.addElemento("'222610101'");
    contasContabeis.addElemento("'222610102'");
    contasContabeis.addElemento("'222610201'");
    contasContabeis.addElemento("'222610202'");
    contasContabeis.addElemento("'222610301'");
    contasContabeis.addElemento("'222610302'");
    contasContabeis.addElemento("'222610401'");
    contasContabeis.addElemento("'222610402'");

    contasContabeis.addElemento("'222810100'");
    contasContabeis.addElemento("'222810200'");

    contasContabeis.addElemento("'222830000'");
    contasContabeis.addElemento("'222840000'");
    contasContabeis.addElemento("'222850000'");

    contasContabeis.addElemento("'222910100'");
    contasContabeis.addElemento("'222910200'");

    contasContabeis.addElemento("'223110101'");
    contasContabeis.addElemento("'223110102'");
    contasContabeis.addElemento("'223110103'");
    contasContabeis.addElemento("'223110199'");
    contasContabeis.addElemento("'223210101'");
    contasContabeis.addElemento("'223210102'");
    contasContabeis.addElemento("'223210103'");
    contasContabeis.addElemento("'223210199'");

    contasContabeis.addElemento("'228910201'");
    contasContabeis.addElemento("'228910202'");

    contasContabeis.addElemento("'228910300'");

    contasContabeis.addElemento("'228919901'");
    contasContabeis.addElemento("'228919902'");
    contasContabeis.addElemento("'228919903'");
    contasContabeis.addElemento("'228919905'");
    contasContabeis.addElemento("'228919906'");

    contasContabeis.addElemento("'228920100'");

    contasContabeis.addElemento("'811110101'");
    contasContabeis.addElemento("'811110102'");
    contasContabeis.addElemento("'811110103'");
    contasContabeis.addElemento("'811110104'");
    contasContabeis.addElemento("'811110105'");
    contasContabeis.addElemento("'811110106'");
    contasContabeis.addElemento("'811110107'");
    contasContabeis.addElemento("'811110108'");
    contasContabeis.addElemento("'811110109'");
    contasContabeis.addElemento("'811110110'");
    contasContabeis.addElemento("'811110111'");
    contasContabeis.addElemento("'811110112'");
    contasContabeis.addElemento("'811110113'");
    contasContabeis.addElemento("'811110114'");
    contasContabeis.addElemento("'811110115'");
    contasContabeis.addElemento("'811110116'");
    contasContabeis.addElemento("'811110198'");
    contasContabeis.addElemento("'811110199'");
    contasContabeis.addElemento("'811110201'");
    contasContabeis.addElemento("'811110202'");
    contasContabeis.addElemento("'811110203'");
    contasContabeis.addElemento("'811110204'");
    contasContabeis.addElemento("'811110205'");
    contasContabeis.addElemento("'811110206'");
    contasContabeis.addElemento("'811110207'");
    contasContabeis.addElemento("'811110208'");
    contasContabeis.addElemento("'811110209'");
    contasContabeis.addElemento("'811110210'");
    contasContabeis.addElemento("'811110211'");
    contasContabeis.addElemento("'811110212'");
    contasContabeis.addElemento("'811110213'");
    contasContabeis.addElemento("'811110214'");
    contasContabeis.addElemento("'811110215'");
    contasContabeis.addElemento("'811110216'");
    contasContabeis.addElemento("'811110298'");
    contasContabeis.addElemento("'811110299'");
    contasContabeis.addElemento("'811110301'");
    contasContabeis.addElemento("'811110302'");
    contasContabeis.addElemento("'811110303'");
    contasContabeis.addElemento("'811110304'");
    contasContabeis.addElemento("'811110305'");
    contasContabeis.addElemento("'811110306'");
    contasContabeis.addElemento("'811110398'");
    contasContabeis.addElemento("'811110399'");
    contasContabeis.addElemento("'811110401'");
    contasContabeis.addElemento("'811110402'");
    contasContabeis.addElemento("'811110403'");
    contasContabeis.addElemento("'811110404'");
    contasContabeis.addElemento("'811110405'");
    contasContabeis.addElemento("'811110406'");
    contasContabeis.addElemento("'811110498'");
    contasContabeis.addElemento("'811110499'");
    contasContabeis.addElemento("'811200101'");
    contasContabeis.addElemento("'811200102'");
    contasContabeis.addElemento("'811200201'");
    contasContabeis.addElemento("'811200202'");
    contasContabeis.addElemento("'811319901'");
    contasContabeis.addElemento("'811319902'");
    contasContabeis.addElemento("'812110101'");
    contasContabeis.addElemento("'812110103'");
    contasContabeis.addElemento("'812110104'");
    contasContabeis.addElemento("'812110106'");
    contasContabeis.addElemento("'812110107'");
    contasContabeis.addElemento("'812110109'");
    contasContabeis.addElemento("'812110110'");
    contasContabeis.addElemento("'812110112'");
    contasContabeis.addElemento("'812110113'");
    contasContabeis.addElemento("'812110115'");
    contasContabeis.addElemento("'812110116'");
    contasContabeis.addElemento("'812110118'");
    contasContabeis.addElemento("'812110119'");
    contasContabeis.addElemento("'812110121'");
    contasContabeis.addElemento("'812110201'");
    contasContabeis.addElemento("'812110203'");
    contasContabeis.addElemento("'812110204'");
    contasContabeis.addElemento("'812110206'");
    contasContabeis.addElemento("'812110207'");
    contasContabeis.addElemento("'812110209'");
    contasContabeis.addElemento("'812110210'");
    contasContabeis.addElemento("'812110212'");
    contasContabeis.addElemento("'812110213'");
    contasContabeis.addElemento("'812110215'");
    contasContabeis.addElemento("'812110216'");
    contasContabeis.addElemento("'812110218'");
    contasContabeis.addElemento("'812110219'");
    contasContabeis.addElemento("'812110221'");
    contasContabeis.addElemento("'812110301'");
    contasContabeis.addElemento("'812110303'");
    contasContabeis.addElemento("'812110304'");
    contasContabeis.addElemento("'812110306'");
    contasContabeis.addElemento("'812110307'");
    contasContabeis.addElemento("'812110309'");
    contasContabeis.addElemento("'812110310'");
    contasContabeis.addElemento("'812110312'");
    contasContabeis.addElemento("'812110401'");
    contasContabeis.addElemento("'812110403'");
    contasContabeis.addElemento("'812110404'");
    contasContabeis.addElemento("'812110406'");
    contasContabeis.addElemento("'812110407'");
    contasContabeis.addElemento("'812110409'");
    contasContabeis.addElemento("'812110410'");
    contasContabeis.addElemento("'812110412'");
    contasContabeis.addElemento("'812200101'");
    contasContabeis.addElemento("'812200102'");
    contasContabeis.addElemento("'812200201'");
    contasContabeis.addElemento("'812200202'");
    contasContabeis.addElemento("'851100000'");
    contasContabeis.addElemento("'851200000'");
    contasContabeis.addElemento("'852100000'");
    contasContabeis.addElemento("'852200000'");
    contasContabeis.addElemento("'852300000'");
    contasContabeis.addElemento("'852400000'");
    contasContabeis.addElemento("'852500000'");
    contasContabeis.addElemento("'852600000'");
    contasContabeis.addElemento("'853100000'");
    contasContabeis.addElemento("'894220101'");
    contasContabeis.addElemento("'894220102'");
    contasContabeis.addElemento("'894220103'");
    contasContabeis.addElemento("'894220104'");
    contasContabeis.addElemento("'894220201'");
    contasContabeis.addElemento("'894220202'");
    contasContabeis.addElemento("'894220203'");
    contasContabeis.addElemento("'894220204'");
    contasContabeis.addElemento("'894220301'");
    contasContabeis.addElemento("'894220302'");
    contasContabeis.addElemento("'894220303'");
    contasContabeis.addElemento("'894220304'");
    contasContabeis.addElemento("'894710000'");
    contasContabeis.addElemento("'894720000'");
    contasContabeis.addElemento("'894730000'");
    contasContabeis.addElemento("'894740000'");
    contasContabeis.addElemento("'894810000'");
    contasContabeis.addElemento("'894820000'");
  }

    /**
     * Appends the current-account entries found for the configured organs, exercise and month to
     * entradas, which must be non-null and modifiable; entries already in it are left as they are.
     * Entries are grouped by getIdCorrente, so the caller gets at most one entry per
     * current-account id. An SQLException from the query or from reading a row propagates after
     * the statement is closed, and in that case nothing is appended.
     */
    public void exportar(List<ContaCorrente> entradas) throws SQLException {
        // Códigos das contas sem as aspas simples, para comparação com o resultado da consulta
        Set<String> contasset = new HashSet<String>();
        // Builds the lookup set once before the query, so that each row side is tested with a hash
        // lookup and not by scanning the Conjunto.
        for (int i = 0; i < contasContabeis.size(); i++) {
            String s = contasContabeis.getElementoAt(i);
            // Drops the first and last characters, e.g. "'112410101'" becomes "112410101", the
            // form in which the query returns ID_PLANO_DEBITO and ID_PLANO_CREDITO.
            contasset.add(s.substring(1, s.length() - 1));
        }

        // Holds the first entry built for each current-account id. Later entries with the same id
        // are not stored; their movement is accumulated into that first entry.
        Map<String, ContaCorrente> credor_fornecedor = new HashMap<String, ContaCorrente>();
        // A row is returned when either its debit or its credit account is listed, so a row can
        // feed one side or both. CPF_CNPJ/ID_TIPO and CPF_CNPJ2/ID_TIPO2 are the two
        // identification pairs the prefix rules below choose between, and ID_LANCTO and TIPO are
        // read only to label log messages.
        String sql = "select\n"
                + "NATUREZA_DEBITO,\n"
                + "NATUREZA_CREDITO,\n"
                + "ID_TRIBUNAL,\n"
                + "CPF_CNPJ,\n"
                + "CPF_CNPJ2,\n"
                + "ID_TIPO,\n"
                + "ID_REGPLANO_DEBITO,\n"
                + "ID_REGPLANO_CREDITO,\n"
                + "ID_PLANO_DEBITO,\n"
                + "ID_PLANO_CREDITO,\n"
                + "MES,\n"
                + "VALOR,\n"
                + "TIPO,\n"
                + "ID_LANCTO,\n"
                + "ID_TIPO2\n"
                + "from SYRIRIA_CREDOR_FORNECEDOR\n"
                + "where ID_ORGAO in " + orgaos + " and ID_EXERCICIO = ?"
                + " and (ID_PLANO_DEBITO in " + contasContabeis + " or ID_PLANO_CREDITO in " + contasContabeis + ")"
                + " and MES " + (calcularSaldoAnterior ? "<=" : "=") + " ?";

        // Prepared before the try, so if preparation fails there is no statement to close.
        PreparedStatement ps = transacao.prepareStatement(sql);
        try {
        // The binding order matches the two placeholders in the SQL text: exercise first, then
        // month.
        ps.setInt(1, id_exercicio);
        ps.setInt(2, mes);

        // The result set is not closed separately; closing the statement in the finally block also
        // closes its current result set under JDBC.
        ResultSet rs = ps.executeQuery();

        // Each row can yield up to two entries, one for the debit account and one for the credit
        // account. A continue in the debit block moves to the next row, so in that case the credit
        // side of the same row is not processed.
        while (rs.next()) {

            // Both ids are compared as strings with the unquoted codes, so they must match
            // character for character.
            String id_debito = rs.getString("ID_PLANO_DEBITO");
            String id_credito = rs.getString("ID_PLANO_CREDITO");

            // Debit side: the entry is booked against the debit account.
            if (contasset.contains(id_debito)) {
                CredorFornecedor_ cf = new CredorFornecedor_();

                cf.setContaContabil(id_debito);
                // Entity taken from ID_TRIBUNAL; the same value is set again after identification
                // succeeds.
                cf.setEntidade(rs.getInt("ID_TRIBUNAL"));

                // id_tipo gets a value on every branch of the chain below, which makes it
                // definitely assigned for the switch.
                String cpf_cnpj = null;
                int id_tipo;

                // The first test that holds decides which pair is used. When the credit account
                // starts with 213 and the debit with 2188, the first pair is read. Example: debit
                // 218810103, credit 213110101 gives CPF_CNPJ with ID_TIPO.
                if (id_credito.startsWith("213") && id_debito.startsWith("2188")) {
                    cpf_cnpj = rs.getString("CPF_CNPJ");
                    id_tipo = rs.getInt("ID_TIPO");
                } else

                if (id_debito.startsWith("213") && id_credito.startsWith("2188")) {
                    cpf_cnpj = rs.getString("CPF_CNPJ2");
                    id_tipo = rs.getInt("ID_TIPO2");
                } else

                if (id_credito.startsWith("211") && id_debito.startsWith("2188")) {
                    cpf_cnpj = rs.getString("CPF_CNPJ");
                    id_tipo = rs.getInt("ID_TIPO");
                } else

                if (id_debito.startsWith("211") && id_credito.startsWith("2188")) {
                    cpf_cnpj = rs.getString("CPF_CNPJ2");
                    id_tipo = rs.getInt("ID_TIPO2");
                } else

                if (id_credito.startsWith("1138") && id_debito.startsWith("2188")) {
                    cpf_cnpj = rs.getString("CPF_CNPJ");
                    id_tipo = rs.getInt("ID_TIPO");
                } else

                if (id_debito.startsWith("1138") && id_credito.startsWith("2188")) {
                    cpf_cnpj = rs.getString("CPF_CNPJ2");
                    id_tipo = rs.getInt("ID_TIPO2");
                } else

                if (id_credito.startsWith("2189") && id_credito.startsWith("2188")) {
                    cpf_cnpj = rs.getString("CPF_CNPJ");
                    id_tipo = rs.getInt("ID_TIPO");
                } else

                if (id_debito.startsWith("2189") && id_credito.startsWith("2188")) {
                    cpf_cnpj = rs.getString("CPF_CNPJ2");
                    id_tipo = rs.getInt("ID_TIPO2");
                } else

                {
                    // When no prefix pair matches, the first identification pair is used.
                    cpf_cnpj = rs.getString("CPF_CNPJ");
                    id_tipo = rs.getInt("ID_TIPO");
                }

                // If the chosen pair has no document, both document and type fall back to the
                // first pair, so they always come from the same pair.
                if (cpf_cnpj == null) {
                    cpf_cnpj = rs.getString("CPF_CNPJ");
                    id_tipo = rs.getInt("ID_TIPO");
                }

                // Label for log messages, e.g. "Id.: 57; Tipo: X" for ID_LANCTO 57 and TIPO X.
                String id = "Id.: " + rs.getString("ID_LANCTO") + "; Tipo: " + rs.getString("TIPO");

                // The null test reads the ID_TIPO column itself, whichever pair was chosen above.
                // A null type or document is logged as Critico and the rest of this row is
                // skipped, including its credit side.
                if ((rs.getString("ID_TIPO") == null) || (cpf_cnpj == null)) {
                    log.addLogItem("Credor/Fornecedor - Conta: " + id_debito, "Movimento sem fornecedor ou fornecedor sem tipo de pessoa.", id, TipoItemLog.Critico);
                    continue;
                }

                if (cpf_cnpj == null) {
                    log.addLogItem("Credor/Fornecedor - Conta: " + id_debito, "Recontabilize", "Relacionamento quebrado", TipoItemLog.Critico);
                    continue;
                }

                // It is set on both the normal path and every catch, so it is definitely assigned
                // when tested below.
                boolean problemaId;

                try {
                    // Type 1 builds a CNPJ_, 2 a CPF_ and 3 an IdentificacaoEspecial_. Any other
                    // value, including the 0 that getInt returns for SQL NULL, builds an
                    // IdentificacaoInscricaoGenerica_ that keeps the type code. A validation
                    // exception from the first three constructors sets problemaId, so the entry is
                    // dropped.
                    switch (id_tipo) {
                        case 1:
                            cf.getCredor().setCNPJ(new CNPJ_(cpf_cnpj));
                            break;

                        case 2:
                            cf.getCredor().setCPF(new CPF_(cpf_cnpj));
                            break;

                        case 3:
                            cf.getCredor().setIdentificacaoEspecial(new IdentificacaoEspecial_(cpf_cnpj));
                            break;

                        default:
                            cf.getCredor().setInscricaoGenerica(new IdentificacaoInscricaoGenerica_(id_tipo, cpf_cnpj));
                            break;
                    }
                    problemaId = false;
                } catch (CPF_.CPFInvalidoException ex) {
                    problemaId = true;
                } catch (IdentificacaoEspecial_.IdentificacaoEspecialInvalidaException ex) {
                    problemaId = true;
                } catch (CNPJ_.CNPJInvalidoException ex) {
                    problemaId = true;
                }

                // A document rejected by its constructor is logged as Critico, and this row's
                // remaining sides are skipped.
                if (problemaId) {
                    log.addLogItem("Credor/Fornecedor - Conta: " + id_debito, "Problema na identificação do fornecedor.", id, TipoItemLog.Critico);
                    continue;
                }

                cf.setEntidade(rs.getInt("ID_TRIBUNAL"));

                // VALOR is read as a double. getDouble returns 0 for SQL NULL.
                double vl = rs.getDouble("VALOR");
                double vl_inicial;

                // Movimentos de meses anteriores compõem o saldo inicial
                if (rs.getInt("MES") < mes) {
                    // Example with mes 3: a row with MES 1 and VALOR 250 gives vl_inicial 250 and
                    // vl 0, while a row with MES 3 gives vl_inicial 0 and vl 250. When
                    // calcularSaldoAnterior is false, the query returns only MES equal to mes, so
                    // this branch is never taken.
                    vl_inicial = vl;
                    vl = 0;
                } else {
                    vl_inicial = 0;
                }

                // The debit side puts vl_inicial and vl in the third and fifth arguments; the
                // credit side uses the second and fourth. The flag is whether NATUREZA_DEBITO
                // equals "C", so that column must be non-null here. The entry is kept only when
                // the call returns true; when it returns false the side is dropped and nothing is
                // logged.
                if (MovimentoContabil_.fixarMovimentoContabil(cf.getMovimentoContabil(), 0, vl_inicial, 0, vl, rs.getString("NATUREZA_DEBITO").equals("C"))) {

                    // Grouping key: entries for the same current-account id collapse into one.
                    ContaCorrente cc = credor_fornecedor.get(cf.getIdCorrente());

                    if (cc == null) {
                        // The first entry for a key is stored as is. Later entries for that key
                        // are accumulated into this stored object, so its movement changes as the
                        // loop goes on.
                        credor_fornecedor.put(cf.getIdCorrente(), cf);
                    } else {
                        MovimentoContabil_.acumular(cc.getMovimentoContabil(), cf.getMovimentoContabil());
                    }

                }

            }

            // Credit side of the same row. It runs even when the debit side has already produced
            // an entry, so a row whose two accounts are both listed can add movement to two
            // different current accounts.
            if (contasset.contains(id_credito)) {

                CredorFornecedor_ cf = new CredorFornecedor_();

                // The entry is booked against the credit account.
                cf.setContaContabil(id_credito);
                cf.setEntidade(rs.getInt("ID_TRIBUNAL"));

                String cpf_cnpj = null;
                int id_tipo;

                // The debit-side chain with the pairs swapped, because the creditor is now
                // identified from the credit side's point of view. Example: credit 213110101 with
                // debit 218810103 reads CPF_CNPJ2 and ID_TIPO2 here, where the debit side read
                // CPF_CNPJ.
                if (id_credito.startsWith("213") && id_debito.startsWith("2188")) {
                    cpf_cnpj = rs.getString("CPF_CNPJ2");
                    id_tipo = rs.getInt("ID_TIPO2");
                } else

                if (id_debito.startsWith("213") && id_credito.startsWith("2188")) {
                    cpf_cnpj = rs.getString("CPF_CNPJ");
                    id_tipo = rs.getInt("ID_TIPO");
                } else

                if (id_credito.startsWith("211") && id_debito.startsWith("2188")) {
                    cpf_cnpj = rs.getString("CPF_CNPJ2");
                    id_tipo = rs.getInt("ID_TIPO2");
                } else

                if (id_debito.startsWith("211") && id_credito.startsWith("2188")) {
                    cpf_cnpj = rs.getString("CPF_CNPJ");
                    id_tipo = rs.getInt("ID_TIPO");
                } else

                if (id_credito.startsWith("1138") && id_debito.startsWith("2188")) {
                    cpf_cnpj = rs.getString("CPF_CNPJ2");
                    id_tipo = rs.getInt("ID_TIPO2");
                } else

                if (id_debito.startsWith("1138") && id_credito.startsWith("2188")) {
                    cpf_cnpj = rs.getString("CPF_CNPJ");
                    id_tipo = rs.getInt("ID_TIPO");
                } else

                {
                    // The default when no prefix pair matches: the first identification pair.
                    cpf_cnpj = rs.getString("CPF_CNPJ");
                    id_tipo = rs.getInt("ID_TIPO");
                }

                // Same fallback as on the debit side, so document and type keep coming from one
                // pair.
                if (cpf_cnpj == null) {
                    cpf_cnpj = rs.getString("CPF_CNPJ");
                    id_tipo = rs.getInt("ID_TIPO");
                }

                // Log label built exactly as on the debit side.
                String id = "Id.: " + rs.getString("ID_LANCTO") + "; Tipo: " + rs.getString("TIPO");

                // Only the ID_TIPO column is tested here. A missing document is reported
                // separately below with a different message.
                if ((rs.getString("ID_TIPO") == null)) {
                    log.addLogItem("Credor/Fornecedor - Conta: " + id_credito, "Movimento sem fornecedor ou fornecedor sem tipo de pessoa.", id, TipoItemLog.Critico);
                    continue;
                }

                // A side with no document in either pair is logged as Critico with the
                // "Recontabilize" message and skipped.
                if (cpf_cnpj == null) {
                    log.addLogItem("Credor/Fornecedor - Conta: " + id_credito, "Recontabilize", "Relacionamento quebrado", TipoItemLog.Critico);
                    continue;
                }

                boolean problemaId;

                try {
                    // The same type-to-identification mapping as on the debit side: 1, 2 and 3 map
                    // to CNPJ, CPF and special identification, and any other code maps to the
                    // generic inscription.
                    switch (id_tipo) {
                        case 1:
                            cf.getCredor().setCNPJ(new CNPJ_(cpf_cnpj));
                            break;

                        case 2:
                            cf.getCredor().setCPF(new CPF_(cpf_cnpj));
                            break;

                        case 3:
                            cf.getCredor().setIdentificacaoEspecial(new IdentificacaoEspecial_(cpf_cnpj));
                            break;

                        default:
                            cf.getCredor().setInscricaoGenerica(new IdentificacaoInscricaoGenerica_(id_tipo, cpf_cnpj));
                            break;
                    }
                    problemaId = false;
                } catch (CPF_.CPFInvalidoException ex) {
                    problemaId = true;
                } catch (IdentificacaoEspecial_.IdentificacaoEspecialInvalidaException ex) {
                    problemaId = true;
                } catch (CNPJ_.CNPJInvalidoException ex) {
                    problemaId = true;
                }

                // An invalid document on the credit side is logged under the credit account, and
                // the loop moves to the next row.
                if (problemaId) {
                    log.addLogItem("Credor/Fornecedor - Conta: " + id_credito, "Problema na identificação do fornecedor.", id, TipoItemLog.Critico);
                    continue;
                }

                cf.setEntidade(rs.getInt("ID_TRIBUNAL"));

                // Same month split as on the debit side: earlier months become initial balance,
                // the target month becomes movement.
                double vl = rs.getDouble("VALOR");
                double vl_inicial;

                // Movimentos de meses anteriores compõem o saldo inicial
                if (rs.getInt("MES") < mes) {
                    vl_inicial = vl;
                    vl = 0;
                } else {
                    vl_inicial = 0;
                }

                // The credit side passes vl_inicial and vl in the second and fourth arguments, and
                // takes the flag from NATUREZA_CREDITO, which must be non-null. Only a true result
                // keeps the entry.
                if (MovimentoContabil_.fixarMovimentoContabil(cf.getMovimentoContabil(), vl_inicial, 0, vl, 0, rs.getString("NATUREZA_CREDITO").equals("C"))) {

                    // Looked up in the same map as the debit side, so debit and credit entries
                    // that share an id are accumulated together.
                    ContaCorrente cc = credor_fornecedor.get(cf.getIdCorrente());

                    if (cc == null) {
                        credor_fornecedor.put(cf.getIdCorrente(), cf);
                    } else {
                        MovimentoContabil_.acumular(cc.getMovimentoContabil(), cf.getMovimentoContabil());
                    }

                }
            }
        }

        // Appended once, after all rows are read. The order follows HashMap iteration, which is
        // unspecified, so callers must not rely on the order of the entries.
        entradas.addAll(credor_fornecedor.values());

        } finally {
        // Runs on both success and failure. Closing the statement also releases the result set
        // read above.
        ps.close();
        }
    }

}
