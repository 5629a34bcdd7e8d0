package relatorio.tesouraria;

import componente.Acesso;

import java.awt.Dialog;

/**
 * Boletim de bancos agrupado pelo tipo da conta (movimento, vinculada ...), com os totais de
 * cada tipo.
 */
public class RptBoletimBancoTipo extends RptBoletimBanco {

    public RptBoletimBancoTipo(Dialog dlg, Acesso acesso, boolean visualizar, String sql, String subtitulo, boolean mensal, String data1,
            String data2, int mes, boolean saldo, boolean conciliado, String titulo, boolean movimento) {
        super(dlg, acesso, visualizar, sql, subtitulo, mensal, data1, data2, mes, saldo, conciliado, titulo, movimento, null);
        relatorio = "boletimbancotipo";
    }
}
