package comum;

import componente.Util;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Pede uma data ao usuário.
 */
public class DlgData {

    /**
     * Pede uma data (dd/MM/aaaa) do ano dado e a devolve como texto; repete a pergunta enquanto
     * a data for inválida ou de outro ano. Cancelando, devolve null.
     */
    public static String lerData(Component dono, String mensagem, int ano, String sgbd) {
        String data = "";
        while (true) {
            data = JOptionPane.showInputDialog(dono, mensagem, data);
            if (data == null) {
                return null;
            }
            data = data.trim();
            if (Util.isDate(data, sgbd) && Util.getAno(Util.extrairDate(data, sgbd)) == ano) {
                return data;
            }
            Util.mensagemAlerta("Digite uma data válida de " + ano + " (dd/mm/aaaa).");
        }
    }
}
