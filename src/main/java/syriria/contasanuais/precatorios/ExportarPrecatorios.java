/*
 * Builds the precatórios map XML for the current organ from the reference year's
 * CONTABIL_PRECATORIO rows and writes it to the export path. exportar fills the descriptor from
 * the organ row, then queries the precatórios and validates each row. A row is skipped with a
 * critical log item when its presentation date is past 2050, its current value disagrees with the
 * balance formula, or that value is negative. Accepted rows are serialized with the
 * prepararXStream mappings and saved as ISO-8859-1, with no conference step before the write.
 */
package syriria.contasanuais.precatorios;

import syriria.ExportarSyririaAbstrato;
import syriria.contasanuais.balanco.xml.DescritorContasAnuais_;
import syriria.contasanuais.precatorios.xml.MapaPrecatorios_;
import syriria.contasanuais.precatorios.xml.Precatorio_;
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
 * Exporta o XML do Mapa de Precatórios.
 * 
 */
public class ExportarPrecatorios extends ExportarSyririaAbstrato {

    /**
     * Supplied by the caller; used for the organ lookup and for the connection the query runs on.
     */
    private Acesso acesso;

    /**
     * Maps the map classes onto XStream with the prec: prefix: namespace fields become root
     * attributes through AttributeConverter, and field names become prefixed elements. It must run
     * before toXML.
     */
    public static void prepararXStream(XStream xstream) {
        xstream.useAttributeFor("xmlns_prec", Attribute.class);
        xstream.useAttributeFor("xmlns_gen", Attribute.class);
        xstream.useAttributeFor("xmlns_xsi", Attribute.class);
        xstream.useAttributeFor("xsi_schemaLocation", Attribute.class);

        xstream.aliasAttribute("xmlns:prec", "xmlns_prec");
        xstream.aliasAttribute("xmlns:gen", "xmlns_gen");
        xstream.aliasAttribute("xmlns:xsi", "xmlns_xsi");
        xstream.aliasAttribute("xsi:schemaLocation", "xsi_schemaLocation");

        xstream.registerConverter(new AttributeConverter());

        xstream.aliasField("prec:Descritor", MapaPrecatorios_.class, "Descritor");

        xstream.aliasField("gen:AnoExercicio", DescritorContasAnuais_.class, "AnoExercicio");
        xstream.aliasField("gen:TipoDocumento", DescritorContasAnuais_.class, "TipoDocumento");
        xstream.aliasField("gen:Entidade", DescritorContasAnuais_.class, "Entidade");
        xstream.aliasField("gen:Municipio", DescritorContasAnuais_.class, "Municipio");
        xstream.aliasField("gen:DataCriacaoXML", DescritorContasAnuais_.class, "DataCriacaoXML");
        xstream.aliasField("gen:AnoReferencia", DescritorContasAnuais_.class, "AnoReferencia");

        xstream.aliasField("prec:DeclaracaoNegativa", MapaPrecatorios_.class, "DeclaracaoNegativa");

        xstream.alias("prec:MapaPrecatorios", MapaPrecatorios_.class);
        // Writes each Precatorio_ directly under the root element instead of inside a wrapping
        // Entradas element.
        xstream.addImplicitCollection(MapaPrecatorios_.class, "Entradas");

        xstream.alias("prec:Precatorio", Precatorio_.class);
        xstream.aliasField("prec:NumAcao", Precatorio_.class, "NumAcao");
        xstream.aliasField("prec:DataAjuizamento", Precatorio_.class, "DataAjuizamento");
        xstream.aliasField("prec:NumPrecatorio", Precatorio_.class, "NumPrecatorio");
        xstream.aliasField("prec:TipoPrecatorio", Precatorio_.class, "TipoPrecatorio");
        xstream.aliasField("prec:NomeBeneficiario", Precatorio_.class, "NomeBeneficiario");
        xstream.aliasField("prec:DataApresentacao", Precatorio_.class, "DataApresentacao");
        xstream.aliasField("prec:ValorOriginal", Precatorio_.class, "ValorOriginal");
        xstream.aliasField("prec:ValorAtualExercAnterior", Precatorio_.class, "ValorAtualExercAnterior");
        xstream.aliasField("prec:ValorVencido", Precatorio_.class, "ValorVencido");
        xstream.aliasField("prec:ValorAtualMonetaria", Precatorio_.class, "ValorAtualMonetaria");
        xstream.aliasField("prec:ValorCancelado", Precatorio_.class, "ValorCancelado");
        xstream.aliasField("prec:ValorPago", Precatorio_.class, "ValorPago");
        xstream.aliasField("prec:ValorAtualExerc", Precatorio_.class, "ValorAtualExerc");
    }

    public ExportarPrecatorios(Acesso acesso) {
        this.acesso = acesso;
    }

    @Override
    public void exportar() {
        log.setAndamento("Exportando precatórios...");

        XStream x = new XStream();
        prepararXStream(x);

        MapaPrecatorios_ prec = new MapaPrecatorios_(Global.exercicio);
        prec.getDescritor().DataCriacaoXML = Util.parseDateToXML(new Date());

        String sql =
            "SELECT ID_TRIBUNAL, ID_SIAFI FROM CONTABIL_ORGAO WHERE ID_ORGAO = " +
                Util.quotarStr(Global.Orgao.id);

        Vector v = acesso.getMatrizPura(sql);

        // Only the first row is read: ID_TRIBUNAL becomes Entidade and ID_SIAFI becomes Municipio.
        Object[] l = (Object[]) v.get(0);
        prec.getDescritor().Entidade = Util.extrairInteiro(l[0]);
        prec.getDescritor().Municipio = Util.extrairInteiro(l[1]);

        // The map covers the year before the current exercise. AnoExercicio is the exercise being
        // exported.
        prec.getDescritor().AnoReferencia = Global.exercicio - 1;
        prec.getDescritor().AnoExercicio = Global.exercicio;
        prec.getDescritor().TipoDocumento = "Mapa de Precatórios";

        // Reads only rows whose ID_EXERCICIO equals the reference year, e.g. exercise 2012 reads
        // the 2011 rows; BENEFICIARIO is aliased to NOME, which is the name the loop reads.
        sql =
            "select NUM_ACAO, NUM_PRECATORIO, TIPO_PRECATORIO, DT_APRESENTACAO, DT_AJUIZAMENTO, BENEFICIARIO as NOME, VL_ORIGINAL, VL_ATUAL_ANT, VL_VENCIDO, VL_ATUALIZACAO, VL_CANCELADO, VL_PAGO, VL_ATUAL_EXERC from CONTABIL_PRECATORIO P\n" +
                "where P.ID_ORGAO = " +
                Util.quotarStr(Global.Orgao.id) +
                " and P.ID_EXERCICIO = " +
                (Global.exercicio - 1);

        try {
            EddyConnection c = acesso.novaTransacao();

            try {
                ResultSet rs = c.createEddyStatement().executeQuery(sql);

                while (rs.next()) {
                    Precatorio_ p = new Precatorio_();

                    p.setNumAcao(rs.getString("NUM_ACAO"));
                    p.setNumPrecatorio(rs.getString("NUM_PRECATORIO"));
                    p.setTipoPrecatorio(rs.getInt("TIPO_PRECATORIO"));

                    // Compares millisecond timestamps, so any presentation date later than the
                    // instant Util.parseBrStrToDate gives for 31/12/2050 is rejected and the row
                    // skipped.
                    if (rs.getDate("DT_APRESENTACAO").getTime() > Util.parseBrStrToDate("31/12/2050").getTime()) {
                        log.addLogItem("Mapa de precatórios", "Data de apresentação inválida.",
                            "Núm. prec.: " + p.getNumPrecatorio(), TipoItemLog.Critico);
                        continue;
                    }

                    p.setDataApresentacao(rs.getDate("DT_APRESENTACAO"));
                    p.setDataAjuizamento(rs.getDate("DT_AJUIZAMENTO"));
                    p.setNomeBeneficiario(rs.getString("NOME"));

                    p.setValorAtualExerc(rs.getDouble("VL_ATUAL_EXERC"));
                    p.setValorAtualExercAnterior(rs.getDouble("VL_ATUAL_ANT"));
                    p.setValorCancelado(rs.getDouble("VL_CANCELADO"));
                    p.setValorOriginal(rs.getDouble("VL_ORIGINAL"));
                    p.setValorPago(rs.getDouble("VL_PAGO"));
                    p.setValorVencido(rs.getDouble("VL_VENCIDO"));
                    p.setValorAtualMonetaria(rs.getDouble("VL_ATUALIZACAO"));

                    // Recomputes the year-end balance and rounds it to cents, e.g. 1000.00
                    // previous + 50.00 adjustment - 100.00 cancelled - 200.00 paid gives 750.00.
                    double vlAtual =
                        Math.round((p.getValorAtualExercAnterior() + p.getValorAtualMonetaria() -
                            p.getValorCancelado() - p.getValorPago()) * 100) / 100.0;

                    // Both sides are rounded to cents so floating-point noise such as 750.0000001
                    // still equals 750.00; an informed 760.00 against a computed 750.00 skips the
                    // row.
                    if (Math.round(p.getValorAtualExerc() * 100) / 100.0 != vlAtual) {
                        String msg =
                            "O valor informado para o campo Valor Atualizado até 31/12 do Exercício não está de acordo com os outros valores informados.";
                        log.addLogItem("Mapa de precatórios", msg, "Núm. prec.: " + p.getNumPrecatorio(),
                            TipoItemLog.Critico);
                        continue;
                    }

                    // Runs after the consistency check, so it catches rows whose own figures add
                    // up to a negative balance, e.g. paying 1200.00 against 1000.00 previous.
                    if (p.getValorAtualExerc() < 0) {
                        String msg = "O valor atual no exercício é negativo.";
                        log.addLogItem("Mapa de precatórios", msg, "Núm. prec.: " + p.getNumPrecatorio(),
                            TipoItemLog.Critico);
                        continue;
                    }

                    // Only rows passing all three checks reach the list.
                    prec.getEntradas().add(p);
                }

                log.setAndamento("Salvando XML...");

                // Same save sequence as the contracts export: the declaration names ISO-8859-1,
                // every U+0081 character is removed, and the bytes are written to caminho.
                String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n" + x.toXML(prec);
                xml = xml.replaceAll("\\x81", "");

                try {
                    byte[] xmlbytes = xml.getBytes("ISO-8859-1");
                    xml = null;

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
    public String getDescricao() {
        // The text carries the exercise year, e.g. 2012 gives "Mapa de Precatórios (ver. 2012A)".
        return "Mapa de Precatórios (ver. " + Global.exercicio + "A)";
    }
}
