/*
 * Builds the yearly XML of concession and permission contracts for the current organ and writes it
 * to the export path. exportar first reads the organ's tribunal and SIAFI ids into the descriptor.
 * It then queries the contracts, skips rows whose number or CNPJ fails validation with a critical
 * log item, and collects the rest into a ContratosConcessao_. A conference dialog is shown on the
 * collected list before serialization. prepararXStream must configure the XStream first so fields
 * come out under the cont: and gen: prefixes, and query or save exceptions are caught and reported
 * through Util.erro.
 */
package syriria.contasanuais.contratosconcessao;

import syriria.ExportarSyririaAbstrato;
import syriria.contasanuais.balanco.xml.DescritorContasAnuais_;
import syriria.contasanuais.contratosconcessao.xml.ContratoInicial_;
import syriria.contasanuais.contratosconcessao.xml.Contrato_;
import syriria.contasanuais.contratosconcessao.xml.ContratosConcessao_;
import syriria.ppl.xml.Attribute;
import syriria.ppl.xml.AttributeConverter;

import com.thoughtworks.xstream.XStream;

import componente.Acesso;
import componente.EddyConnection;
import componente.Util;

import contabil.Global;
import contabil.TipoItemLog;

import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Vector;

/**
 * Exporta o XML para a análise dos Contratos de Concessão.
 * 
 */
public class ExportarContratosConcessao extends ExportarSyririaAbstrato {

    /**
     * Supplied by the caller; used for the organ lookup and to open the connection the contract
     * query runs on.
     */
    private Acesso acesso;

    public ExportarContratosConcessao(Acesso acesso) {
        this.acesso = acesso;
    }

    /**
     * Maps the contracts classes onto XStream. The four namespace and schema-location fields
     * become root attributes written through AttributeConverter, Java field names are renamed to
     * prefixed element names, and Entradas is flattened. It is static so any XStream can be
     * prepared the same way, and it must run before toXML or the output uses plain class and field
     * names.
     */
    public static void prepararXStream(XStream xstream) {
        xstream.useAttributeFor("xmlns_cont", Attribute.class);
        xstream.useAttributeFor("xmlns_gen", Attribute.class);
        xstream.useAttributeFor("xmlns_xsi", Attribute.class);
        xstream.useAttributeFor("xsi_schemaLocation", Attribute.class);

        // aliasAttribute ties the colon-bearing XML name to the Java field name, since a Java
        // identifier cannot contain a colon.
        xstream.aliasAttribute("xmlns:cont", "xmlns_cont");
        xstream.aliasAttribute("xmlns:gen", "xmlns_gen");
        xstream.aliasAttribute("xmlns:xsi", "xmlns_xsi");
        xstream.aliasAttribute("xsi:schemaLocation", "xsi_schemaLocation");
        xstream.registerConverter(new AttributeConverter());

        xstream.aliasField("cont:Descritor", ContratosConcessao_.class, "Descritor");

        xstream.aliasField("gen:AnoExercicio", DescritorContasAnuais_.class, "AnoExercicio");
        xstream.aliasField("gen:TipoDocumento", DescritorContasAnuais_.class, "TipoDocumento");
        xstream.aliasField("gen:Entidade", DescritorContasAnuais_.class, "Entidade");
        xstream.aliasField("gen:Municipio", DescritorContasAnuais_.class, "Municipio");
        xstream.aliasField("gen:DataCriacaoXML", DescritorContasAnuais_.class, "DataCriacaoXML");
        xstream.aliasField("gen:AnoReferencia", DescritorContasAnuais_.class, "AnoReferencia");

        xstream.alias("cont:ContratosConcessao", ContratosConcessao_.class);
        xstream.alias("cont:Contrato", Contrato_.class);
        xstream.aliasField("cont:NumContrato", Contrato_.class, "NumContrato");
        xstream.aliasField("cont:DataAssinatura", Contrato_.class, "DataAssinatura");
        xstream.aliasField("cont:ContratoInicial", Contrato_.class, "ContratoInicial");
        xstream.aliasField("cont:AlteracaoContrato", Contrato_.class, "AlteracaoContrato");

        xstream.aliasField("cont:TipoContrato", ContratoInicial_.class, "TipoContrato");
        xstream.aliasField("cont:NomeContratado", ContratoInicial_.class, "NomeContratado");
        xstream.aliasField("cont:CNPJContratado", ContratoInicial_.class, "CNPJContratado");
        xstream.aliasField("cont:Objeto", ContratoInicial_.class, "Objeto");
        xstream.aliasField("cont:Valor", ContratoInicial_.class, "Valor");
        xstream.aliasField("cont:DataIniVigencia", ContratoInicial_.class, "DataIniVigencia");
        xstream.aliasField("cont:DataFimVigencia", ContratoInicial_.class, "DataFimVigencia");
        xstream.aliasField("cont:DataRescisao", ContratoInicial_.class, "DataRescisao");

        // Writes each Contrato_ of Entradas directly under the root element instead of inside a
        // wrapping Entradas element.
        xstream.addImplicitCollection(ContratosConcessao_.class, "Entradas");
    }

    /**
     * This export has no validation step, report or month selection, so all three capability flags
     * return false.
     */
    @Override
    public boolean suportaValidar() {
        return false;
    }

    @Override
    public boolean suportaRelatorio() {
        return false;
    }

    @Override
    public boolean suportaMes() {
        return false;
    }

    @Override
    public void exportar() {
        log.setAndamento("Exportando contratos...");

        XStream x = new XStream();
        prepararXStream(x);

        // The constructor chooses the schema location from the exercise year and throws for
        // unsupported years; this line sits outside the try, so that exception leaves exportar
        // instead of reaching Util.erro.
        ContratosConcessao_ cont = new ContratosConcessao_(Global.exercicio);
        cont.getDescritor().DataCriacaoXML = Util.parseDateToXML(new Date());

        String sql =
            "SELECT ID_TRIBUNAL, ID_SIAFI FROM CONTABIL_ORGAO WHERE ID_ORGAO = " +
                Util.quotarStr(Global.Orgao.id);

        Vector v = acesso.getMatrizPura(sql);

        // Only the first row is read: ID_TRIBUNAL becomes Entidade and ID_SIAFI becomes Municipio,
        // both converted by Util.extrairInteiro.
        Object[] l = (Object[]) v.get(0);
        cont.getDescritor().Entidade = Util.extrairInteiro(l[0]);
        cont.getDescritor().Municipio = Util.extrairInteiro(l[1]);

        // The report covers the year before the current exercise, e.g. exercise 2012 gives
        // reference year 2011. AnoExercicio is the exercise being exported.
        cont.getDescritor().AnoReferencia = Global.exercicio - 1;
        cont.getDescritor().AnoExercicio = Global.exercicio;
        cont.getDescritor().TipoDocumento = "Relação de Contratos de Concessão e Permissão de Serviço Público";

        // Keeps the organ's contracts with TIPO below 2 whose start year is at most the reference
        // year, whatever their end date; e.g. exercise 2012 keeps contracts starting in 2011 or
        // earlier. The inner join leaves out contracts without a supplier row in the same organ.
        sql =
            "select C.TIPO, C.ID_CONTRATO, F.CPF_CNPJ, F.NOME, C.DT_INICIO, C.DT_TERMINO, C.OBJETO, C.VALOR from CONTABIL_CONTRATO C\n" +
                "inner join FORNECEDOR F on F.ID_FORNECEDOR = C.ID_FORNECEDOR and F.ID_ORGAO = C.ID_ORGAO\n" +
                "where C.ID_ORGAO = " +
                Util.quotarStr(Global.Orgao.id) +
                " and TIPO < 2 /* 2 = outros */\n" +
                "and extract(YEAR from C.DT_INICIO) <= " +
                (Global.exercicio - 1);

        try {
            // The connection is closed by the inner finally whether the loop, the dialog or the
            // save ends normally or throws.
            EddyConnection c = acesso.novaTransacao();

            try {
                ResultSet rs = c.createEddyStatement().executeQuery(sql);

                while (rs.next()) {
                    Contrato_ contrato = new Contrato_();

                    // The number is stored before validation so the log line below can show it;
                    // DT_INICIO also serves as the signing date.
                    String id_contrato = rs.getString("ID_CONTRATO");
                    contrato.setNumContrato(id_contrato);
                    contrato.setDataAssinatura(rs.getDate("DT_INICIO"));

                    // Accepts 1 to 60 letters, digits, hyphens, slashes or underscores; e.g.
                    // "12/2011" passes, while "12 2011" fails on the space and the contract is
                    // skipped.
                    if (!Util.gramaticaConfere("[A-Za-z0-9\\-/_]{1,60}", id_contrato)) {
                        log.addLogItem("Contrato", "Número do Contratado inválido. Contrato ignorado.",
                            "Contrato: " + Util.mascarar("####/####", contrato.getNumContrato()),
                            TipoItemLog.Critico);
                        continue;
                    }

                    ContratoInicial_ contratoInicial = new ContratoInicial_();

                    String cpf_cnpj = rs.getString("CPF_CNPJ");

                    // A row is skipped when Util.cgcValido rejects the document or when it parses
                    // to the number zero.
                    if (!Util.cgcValido(cpf_cnpj) || (new Long(cpf_cnpj)).equals(0L)) {
                        log.addLogItem("Contrato", "CNPJ do Contratado inválido. Contrato ignorado.",
                            "Contrato: " + Util.mascarar("####/####", contrato.getNumContrato()),
                            TipoItemLog.Critico);
                        continue;
                    }

                    contratoInicial.setCNPJContratado(cpf_cnpj);
                    contratoInicial.setDataFimVigencia(rs.getDate("DT_TERMINO"));
                    contratoInicial.setDataIniVigencia(rs.getDate("DT_INICIO"));
                    // No rescission date is ever exported; the field is set to null for every
                    // contract.
                    contratoInicial.setDataRescisao(null);
                    contratoInicial.setNomeContratado(rs.getString("NOME"));

                    // Null or empty text gets a fixed placeholder, and text over 300 characters is
                    // cut to its first 300, e.g. 450 characters keep indexes 0 to 299.
                    String objeto = rs.getString("OBJETO");
                    if ((objeto == null) || (objeto.length() == 0))
                        objeto = "Contrato sem objeto.";
                    if (objeto.length() > 300)
                        objeto = objeto.substring(0, 300);
                    contratoInicial.setObjeto(objeto);

                    contratoInicial.setValor(rs.getDouble("VALOR"));

                    // TIPO 0 maps to code 11; every other value, which after the query filter is 1
                    // for non-negative types, maps to 12.
                    switch (rs.getInt("TIPO")) {
                    case 0:
                        contratoInicial.setTipoContrato(11);
                        break;
                    default:
                        contratoInicial.setTipoContrato(12);
                    }

                    contrato.setContratoInicial(contratoInicial);

                    // Only rows that passed both checks reach the list.
                    cont.getEntradas().add(contrato);
                }

                log.setAndamento("Aguardando conferência...");

                // The dialog is given the list held by cont, and the XML is built from that same
                // list once setVisible returns.
                DlgConferenciaContrato dlgConferenciaContrato = new DlgConferenciaContrato(null, cont.getEntradas());
                dlgConferenciaContrato.setVisible(true);

                log.setAndamento("Salvando XML...");

                // The declaration is added by hand to name ISO-8859-1, matching the encoding of
                // the bytes written below; replaceAll then removes every U+0081 character from the
                // text.
                String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n" + x.toXML(cont);
                xml = xml.replaceAll("\\x81", "");

                try {
                    // String.getBytes substitutes a replacement byte for characters that
                    // ISO-8859-1 cannot represent; clearing xml drops the reference to the large
                    // string before the write.
                    byte[] xmlbytes = xml.getBytes("ISO-8859-1");
                    xml = null;

                    // caminho comes from the superclass and any existing file is overwritten; a
                    // save failure is reported here and does not reach the outer catch.
                    FileOutputStream os = new FileOutputStream(caminho);
                    try {
                        os.write(xmlbytes);
                    } finally {
                        os.close();
                    }
                } catch (Exception ex) {
                    Util.erro("Falha ao salvar.", ex);
                }
            } finally {
                c.close();
            }
        } catch (Exception ex) {
            Util.erro("Falha ao exportar.", ex);
        }
    }

    @Override
    public String getDescricao() {
        // The text carries the exercise year, e.g. 2012 gives "Concessão de contratos (ver.
        // 2012A)".
        return "Concessão de contratos (ver. " + Global.exercicio + "A)";
    }
}
