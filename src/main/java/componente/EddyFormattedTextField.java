package componente;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Campo de texto com máscara: cada '#' da máscara aceita um dígito e os demais caracteres da
 * máscara entram sozinhos à medida que se digita. getText devolve o texto com a máscara
 * ("01/02/2013"; em branco, "  /  /    "); setText aceita o texto com ou sem ela ("01022013").
 * Sem máscara é um campo de texto comum.
 */
public class EddyFormattedTextField extends JTextField {

    private String mask = "";

    public EddyFormattedTextField() {
        ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String texto, AttributeSet attr) throws BadLocationException {
                replace(fb, offset, 0, texto, attr);
            }

            @Override
            public void remove(FilterBypass fb, int offset, int tamanho) throws BadLocationException {
                replace(fb, offset, tamanho, "", null);
            }

            @Override
            public void replace(FilterBypass fb, int offset, int tamanho, String texto, AttributeSet attr) throws BadLocationException {
                if (mask.length() == 0) {
                    fb.replace(offset, tamanho, texto, attr);
                    return;
                }
                String atual = fb.getDocument().getText(0, fb.getDocument().getLength());
                String inserido = texto == null ? "" : texto;
                String novo = atual.substring(0, offset) + inserido + atual.substring(offset + tamanho);
                String formatado = mascarar(novo);
                fb.replace(0, atual.length(), formatado, attr);
                // O cursor fica depois do último dígito digitado.
                int digitos = digitos(novo.substring(0, offset + inserido.length())).length();
                setCaretPosition(posicao(formatado, digitos));
            }
        });
    }

    public String getMask() {
        return mask;
    }

    /** Máscara em que '#' é um dígito, por exemplo "##/##/####"; o texto atual é refeito nela. */
    public void setMask(String mask) {
        String texto = getText();
        this.mask = mask == null ? "" : mask;
        setText(this.mask.length() == 0 ? texto : mascarar(texto));
    }

    private String digitos(String texto) {
        StringBuilder sb = new StringBuilder();
        for (char c : texto.toCharArray()) {
            if (Character.isDigit(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private String mascarar(String texto) {
        String d = digitos(texto);
        int vagas = 0;
        for (char c : mask.toCharArray()) {
            if (c == '#') {
                vagas++;
            }
        }
        StringBuilder sb = new StringBuilder(Util.mascarar(mask, d.length() > vagas ? d.substring(0, vagas) : d));
        // As vagas ainda não digitadas ficam em branco: um campo de data vazio é "  /  /    ".
        for (int i = sb.length(); i < mask.length(); i++) {
            sb.append(mask.charAt(i) == '#' ? ' ' : mask.charAt(i));
        }
        return sb.toString();
    }

    private static int posicao(String formatado, int digitos) {
        int n = 0;
        for (int i = 0; i < formatado.length(); i++) {
            if (n == digitos) {
                return i;
            }
            if (Character.isDigit(formatado.charAt(i))) {
                n++;
            }
        }
        return formatado.length();
    }
}
