/*
 * Builds the monthly current-accounts trial balance for the current organ. About thirty generators
 * run in a fixed order, and each appends its ContaCorrente items to one shared list. In validation
 * mode only the item count is logged after they run. Otherwise the list goes into a
 * DetalheMovimentoMensal_ with a filled descriptor. It is then serialised by XStream with the
 * aliases from prepararXStream, written to the chosen folder, stored with guardarArquivo and
 * committed. Any exception from a generator or from saving rolls back and is logged as critical.
 */
package syriria.contascorrentes;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.extended.ToStringConverter;
import componente.Acesso;
import componente.Util;
import contabil.Global;
import contabil.TipoItemLog;
import eddydata.sql.Conjunto;
import java.util.ArrayList;
import java.util.List;
import syriria.ExportarSyririaAbstrato;
import syriria.cadastroscontabeis.xml.CNPJ_;
import syriria.cadastroscontabeis.xml.CPF_;
import syriria.cadastroscontabeis.xml.IdentificacaoEspecial_;
import syriria.contascorrentes.xml.*;
import syriria.ppl.xml.Attribute;
import syriria.ppl.xml.AttributeConverter;
import syriria.ppl.xml.Descritor_;
import syriria.ppl.xml.Entidade_;

/**
 * Balancete de contas correntes do mês (DetalheMovimentoMensal_) do órgão atual: junta os itens
 * de cada tipo de conta corrente, com o saldo dos meses anteriores como saldo inicial, grava o
 * XML na pasta escolhida e o guarda em CONTABIL_TRIBUNAL_ARQUIVO. Na validação só registra no
 * log os problemas encontrados.
 */
public class ExportarContasCorrentes extends ExportarSyririaAbstrato {

    public static final String DESCRICAO_ARQUIVO = "SYRIRIA - CONTA CORRENTE ISOL";
    private static final String SUBVER = "A";

    /**
     * XML item classes whose element names prepararXStream derives from the class name. The order
     * here does not affect the aliases.
     */
    private static final Class[] ITENS = {
            AlteracaoDotacaoOrcamentaria_.class,
            AnulacaoEmpenho_.class,
            ArrecadacaoDiaria_.class,
            CancelamentoRP_.class,
            ConcessaoAdiantamentos_.class,
            ConcessaoConvenios_.class,
            CredorFornecedor_.class,
            CronogramaDesembolsoMensal_.class,
            CronogramaTransferenciasFinanceiras_.class,
            DevolucaoAdiantamentos_.class,
            DisponibilidadeFinanceira_.class,
            DomicilioBancario_.class,
            DotacaoOrcamentaria_.class,
            DotacaoUtilizada_.class,
            EmissaoEmpenho_.class,
            EmpenhoEmitido_.class,
            IdentificadorReceitas_.class,
            InscricaoRPNaoProcessado_.class,
            LiquidacaoEmpenho_.class,
            OrgaoConcessor_.class,
            OrgaoRecebedor_.class,
            PagamentoEmpenho_.class,
            PreEmpenho_.class,
            PrevisaoReceitaOrcamentaria_.class,
            QuitacaoConvenios_.class,
            RecebimentoConvenios_.class,
            ReceitaArrecadar_.class,
            ReforcoEmpenho_.class,
            TransferenciaPrevidenciaria_.class,
            UtilizadoAdiantamentos_.class,
            VencimentoEmpenho_.class};

    /**
     * Passed on to the generators whose constructors take it.
     */
    private final Acesso acesso;

    public ExportarContasCorrentes(Acesso acesso) {
        this.acesso = acesso;
    }

    @Override
    public void exportar() {
        try {
            int ex = Global.exercicio;
            // The organ set holds only the current organ's id, quoted by quotarStr before it is
            // added.
            Conjunto orgaos = new Conjunto();
            orgaos.addElemento(Util.quotarStr(Global.Orgao.id));
            // The shared list each generator appends to. Its order, generator by generator, is the
            // order of the items in the file.
            List<ContaCorrente> entradas = new ArrayList<ContaCorrente>();
            log.setAndamento((validar ? "Validando" : "Exportando") + " contas correntes...");
            // Every generator gets the same transaction, exercise, organ set, month, log and
            // validation flag, plus a trailing true. Some also take acesso or SUBVER. An exception
            // in any of them skips the rest and goes straight to the catch.
            new AlteracaoDotacaoOrcamentaria(transacao, ex, orgaos, mes, log, validar, true, SUBVER).exportar(entradas);
            new AnulacaoEmpenho(transacao, ex, orgaos, mes, log, validar, true).exportar(entradas);
            new ArrecadacaoDiaria(transacao, ex, orgaos, mes, log, validar, true, SUBVER).exportar(entradas);
            new CancelamentoRP(transacao, ex, orgaos, mes, log, validar, true).exportar(entradas);
            new ConcessaoAdiantamentos(transacao, ex, orgaos, mes, log, validar, acesso, true).exportar(entradas);
            new ConcessaoConvenios(transacao, ex, orgaos, mes, log, validar, acesso, true).exportar(entradas);
            new CredorFornecedor(transacao, ex, orgaos, mes, log, validar, acesso, true).exportar(entradas);
            new CronogramaDesembolsoMensal(transacao, ex, orgaos, mes, log, validar, true).exportar(entradas);
            new CronogramaTransferenciaFinanceira(transacao, ex, orgaos, mes, log, validar, true).exportar(entradas);
            new DevolucaoAdiantamentos(transacao, ex, orgaos, mes, log, validar, acesso, true).exportar(entradas);
            new DisponibilidadeFinanceira(transacao, ex, orgaos, mes, log, validar, true).exportar(entradas);
            new DomicilioBancario(transacao, ex, orgaos, mes, log, validar, acesso, true).exportar(entradas);
            new DotacaoOrcamentaria(transacao, ex, orgaos, mes, log, validar, true, SUBVER).exportar(entradas);
            new DotacaoUtilizada(transacao, ex, orgaos, mes, log, validar, true, SUBVER).exportar(entradas);
            new EmissaoEmpenho(transacao, ex, orgaos, mes, log, validar, acesso, true, SUBVER).exportar(entradas);
            new EmpenhoEmitido(transacao, ex, orgaos, mes, log, validar, true).exportar(entradas);
            new IdentificadorReceita(transacao, ex, orgaos, mes, log, validar, true, SUBVER).exportar(entradas);
            new InscricaoRPNaoProcessado(transacao, ex, orgaos, mes, log, validar, true).exportar(entradas);
            new LiquidacaoEmpenho(transacao, ex, orgaos, mes, log, validar, true).exportar(entradas);
            new OrgaoConcessor(transacao, ex, orgaos, mes, log, validar, true).exportar(entradas);
            new OrgaoRecebedor(transacao, ex, orgaos, mes, log, validar, true).exportar(entradas);
            new PagtoEmpenho(transacao, ex, orgaos, mes, log, validar, true).exportar(entradas);
            new PreEmpenho(transacao, ex, orgaos, mes, log, validar, true, SUBVER).exportar(entradas);
            new PrevisaoReceitaOrcamentaria(transacao, ex, orgaos, mes, log, validar, true, SUBVER).exportar(entradas);
            new QuitacaoConvenios(transacao, ex, orgaos, mes, log, validar, true).exportar(entradas);
            new RecebimentoConvenios(transacao, ex, orgaos, mes, log, validar, acesso, true).exportar(entradas);
            new ReceitaArrecadar(transacao, ex, orgaos, mes, log, validar, true, SUBVER).exportar(entradas);
            new ReforcoEmpenho(transacao, ex, orgaos, mes, log, validar, true).exportar(entradas);
            new TransferenciaPrevidenciaria(transacao, ex, orgaos, mes, log, validar, true).exportar(entradas);
            new UtilizadoAdiantamentos(transacao, ex, orgaos, mes, log, validar, acesso, true).exportar(entradas);
            new VencimentoEmpenho(transacao, ex, orgaos, mes, log, validar, true).exportar(entradas);
            // Validation returns before getTribunalSiafi is called and before any file or commit.
            if (validar) {
                log.addLogItem("Contas correntes", "Validação concluída: " + entradas.size() + " item(ns).", TipoItemLog.Normal);
                return;
            }
            // Index 0 is the entity code and index 1 is the municipality code of the descriptor.
            int[] tribunalSiafi = getTribunalSiafi();
            DetalheMovimentoMensal_ balancete = new DetalheMovimentoMensal_(ex, SUBVER);
            balancete.getDescritor().AnoExercicio = ex;
            balancete.getDescritor().TipoDocumento = "BALANCETE-ISOLADO-CONTA-CORRENTE";
            balancete.getDescritor().Entidade = tribunalSiafi[0];
            balancete.getDescritor().Municipio = tribunalSiafi[1];
            balancete.getDescritor().DataCriacaoXML = Util.parseDateToXML(new java.util.Date());
            balancete.getDescritor().MesExercicio = mes;
            // Items are added in the order the generators produced them.
            balancete.getContasCorrentes().addAll(entradas);
            log.setAndamento("Salvando XML...");
            XStream xstream = new XStream();
            prepararXStream(xstream, SUBVER, ex);
            String xml = xstream.toXML(balancete);
            String arquivo = gravarXml(tribunalSiafi, "contascorrentes", xml);
            guardarArquivo(DESCRICAO_ARQUIVO, xml);
            // The commit follows the written file and the stored copy, so a failure in either is
            // rolled back.
            transacao.commit();
            log.addLogItem("Contas correntes", entradas.size() + " item(ns) exportado(s) em " + arquivo + ".", TipoItemLog.Normal);
        } catch (Exception ex) {
            try {
                // Rollback errors are swallowed so that the original exception is the one
                // reported.
                transacao.rollback();
            } catch (Exception e) {
            }
            log.addLogItem("Contas correntes", "Falha ao exportar: " + ex.getMessage(), TipoItemLog.Critico);
            if (log.podeExibirErro()) {
                Util.erro("Falha ao exportar contas correntes.", ex);
            }
        }
    }

    /**
     * Nomes dos elementos do balancete de contas correntes; serve para gravar e para ler os
     * arquivos (o leiaute é o mesmo em todas as subversões e exercícios).
     */
    public static void prepararXStream(XStream xstream, String subver, int id_exercicio) {
        xstream.alias("DetalheMovimentoMensal", DetalheMovimentoMensal_.class);
        // No item type is given, so each element in the collection is named by its own class
        // alias.
        xstream.addImplicitCollection(DetalheMovimentoMensal_.class, "ContasCorrentes");
        for (Class c : ITENS) {
            // The alias is the simple class name without its last character; AnulacaoEmpenho_
            // becomes AnulacaoEmpenho. Every class listed must end in exactly one extra character
            // for this to give the intended name.
            xstream.alias(c.getSimpleName().substring(0, c.getSimpleName().length() - 1), c);
        }
        prepararDescritor(xstream);
        // The three Entidade_ fields are written with the gen prefix.
        xstream.aliasField("gen:Orgao", Entidade_.class, "Orgao");
        xstream.aliasField("gen:UO", Entidade_.class, "UO");
        xstream.aliasField("gen:UE", Entidade_.class, "UE");
        try {
            // ToStringConverter writes the value's toString and rebuilds it through a constructor
            // taking a single String. It throws NoSuchMethodException when that constructor is
            // absent, which is turned into an unchecked error here.
            xstream.registerConverter(new ToStringConverter(CNPJ_.class));
            xstream.registerConverter(new ToStringConverter(CPF_.class));
            xstream.registerConverter(new ToStringConverter(IdentificacaoEspecial_.class));
        } catch (NoSuchMethodException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Descritor dos balancetes e atributos de namespace (comuns aos dois balancetes). */
    public static void prepararDescritor(XStream xstream) {
        // Descritor names the DescritorContabil_ class, while the field aliases below are
        // registered against Descritor_ as the declaring class.
        xstream.alias("Descritor", syriria.ppl.xml.DescritorContabil_.class);
        for (String campo : new String[]{"AnoExercicio", "TipoDocumento", "Entidade", "Municipio", "DataCriacaoXML", "MesExercicio"}) {
            xstream.aliasField("gen:" + campo, Descritor_.class, campo);
        }
        // Any field with one of these names and type Attribute becomes an XML attribute instead of
        // a child element.
        for (String atributo : new String[]{"xmlns", "xmlns_aux", "xmlns_gen", "xmlns_xsi", "xsi_schemaLocation"}) {
            xstream.useAttributeFor(atributo, Attribute.class);
        }
        // The underscore in each Java field name becomes a colon in the attribute name; xmlns
        // keeps its own name.
        xstream.aliasAttribute("xmlns:aux", "xmlns_aux");
        xstream.aliasAttribute("xmlns:gen", "xmlns_gen");
        xstream.aliasAttribute("xmlns:xsi", "xmlns_xsi");
        xstream.aliasAttribute("xsi:schemaLocation", "xsi_schemaLocation");
        // Attribute values go through AttributeConverter when written as attributes.
        xstream.registerConverter(new AttributeConverter());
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
        // The exercise is followed by the subversion letter, the same scheme used by the ledger
        // balance.
        return "Balancete de contas correntes (ver. " + Global.exercicio + SUBVER + ")";
    }
}
