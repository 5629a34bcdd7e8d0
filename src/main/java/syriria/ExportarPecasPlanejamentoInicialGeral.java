/*
 * Produces the initial planning export by running three or four sub-exporters in sequence. It
 * looks up two identifiers of the current organ, builds a shared file-name prefix and timestamp,
 * and copies its own log, month, report, transaction and validation settings into each
 * sub-exporter. Each sub-exporter writes its own XML file in the target folder, and the LDO,
 * optional PPA and LOA exporters hand back their entries. The last exporter receives all those
 * entries, so it must run after the others.
 */
package syriria;

import componente.Acesso;
import componente.Util;

import contabil.Global;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class ExportarPecasPlanejamentoInicialGeral
        extends ExportarSyririaAbstrato {

    private Acesso acesso;

    public ExportarPecasPlanejamentoInicialGeral(Acesso i_acesso) {
        acesso = i_acesso;
    }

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
        // Only the first row is read; if no row matches the current organ, v.get(0) throws before
        // any file is written.
        String sql = "select ID_SIAFI, ID_TRIBUNAL from CONTABIL_ORGAO where ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        Vector<Object[]> v = acesso.getVector(sql);
        String id_siafi = v.get(0)[0].toString();
        int id_tribunal = Util.extrairInteiro(v.get(0)[1]);
        // For example, id_siafi "123", id_tribunal 45 and exercicio 2015 give a prefix like
        // "/123_45_ano2015_mes" followed by the month formatted with the pattern "00".
        String nomeArquivo = "/" + id_siafi + "_" + id_tribunal + "_ano" + Global.exercicio + "_mes" + Util.formatarDecimal("00", mes);

        // The timestamp is taken once, to the minute, so every file written by one run carries the
        // same value.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        String data = sdf.format(new Date());

        List entradas = new ArrayList();

        ExportarLDO ldo = new ExportarLDO(acesso, false, false);
        ldo.log = log;
        ldo.mes = mes;
        ldo.relatorio = relatorio;
        ldo.transacao = transacao;
        ldo.validar = validar;
        ldo.caminho = caminho + nomeArquivo + "_" + "ldo_" + data + "_inicial.xml";
        ldo.exportar();
        entradas.addAll(ldo.getEntradas());

        // o PPA só é exportado no exercício de 2014
        if (Global.exercicio == 2014) {
            ExportarPPA ppa = new ExportarPPA(acesso, false, false);
            ppa.log = log;
            ppa.mes = mes;
            ppa.relatorio = relatorio;
            ppa.transacao = transacao;
            ppa.validar = validar;
            ppa.caminho = caminho + nomeArquivo + "_" + "ppa_" + data + "_inicial.xml";
            ppa.exportar();
            entradas.addAll(ppa.getEntradas());
        }

        ExportarLOA loa = new ExportarLOA(acesso, false, false);
        loa.log = log;
        loa.mes = mes;
        loa.relatorio = relatorio;
        loa.transacao = transacao;
        loa.validar = validar;
        loa.caminho = caminho + nomeArquivo + "_" + "loa_" + data + "_inicial.xml";
        loa.exportar();
        entradas.addAll(loa.getEntradas());

        // It receives the entries gathered from all the previous exporters and always gets month 0
        // instead of the inherited month.
        ExportarCadastrosPlanejamento cad = new ExportarCadastrosPlanejamento(acesso, entradas, Global.Orgao.id);
        cad.log = log;
        cad.mes = 0;
        cad.relatorio = relatorio;
        cad.transacao = transacao;
        cad.validar = validar;
        cad.caminho = caminho + nomeArquivo + "_" + "cadastroplanejamento_" + data + "_inicial.xml";
        cad.exportar();

    }

    /**
     * Returning true makes caminho a folder, which is why every file name above is appended after
     * a leading "/".
     */
    @Override
    public boolean isCaminhoPasta() {
        return true;
    }

    @Override
    public String getDescricao() {
        return "Peças Planejamento - Inicial (ver. " + Global.exercicio + "A)";
    }
}
