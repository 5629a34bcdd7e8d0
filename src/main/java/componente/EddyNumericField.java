/*
 * Text field for numbers in the Brazilian format. A key listener drops typed characters that
 * cannot belong to a number, and a focus listener can select all on entry and rewrites the text in
 * formato on exit. Reading always uses its own fixed pt-BR parser, whatever formato is, so any
 * pattern built on the same symbols reads back; text the parser cannot fully read raises
 * ParseException.
 */
package componente;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Campo numérico no formato brasileiro ("1.234,56"). O texto é refeito no formato ao sair do
 * campo; com formato vazio ("") o número fica como digitado.
 */
public class EddyNumericField extends JTextField {

    /**
     * pt-BR symbols: ',' is the decimal separator and '.' groups thousands.
     */
    private static final DecimalFormatSymbols BR = new DecimalFormatSymbols(new Locale("pt", "BR"));
    /**
     * Two decimals by default; null after setDecimalFormat("") means no formatting.
     */
    private DecimalFormat formato = new DecimalFormat("#,##0.00", BR);
    private boolean integerOnly;
    private boolean selectAllOnFocus;

    public EddyNumericField() {
        setHorizontalAlignment(RIGHT);
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                char c = e.getKeyChar();
                // Digits, '-', control keys such as backspace, and ',' or '.' unless integerOnly;
                // setText does not pass through this filter.
                boolean aceito = Character.isDigit(c) || c == '-' || Character.isISOControl(c)
                        || (!integerOnly && (c == ',' || c == '.'));
                if (!aceito) {
                    e.consume();
                }
            }
        });
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                if (selectAllOnFocus) {
                    // Deferred with invokeLater so the selection is made after the focus event has
                    // been handled.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            selectAll();
                        }
                    });
                }
            }

            @Override
            public void focusLost(FocusEvent e) {
                // Empty text stays empty instead of becoming "0,00".
                if (formato != null && getText().trim().length() > 0) {
                    try {
                        // For example, "1234,5" is read as 1234.5 and rewritten as "1.234,50".
                        setText(formato.format(getDoubleValue()));
                    } catch (ParseException ex) {
                        // texto inválido fica como está
                    }
                }
            }
        });
    }

    /** Padrão do DecimalFormat ("#,##0.00"); vazio deixa o número sem formatação. */
    public void setDecimalFormat(String padrao) {
        formato = padrao == null || padrao.length() == 0 ? null : new DecimalFormat(padrao, BR);
    }

    public void setIntegerOnly(boolean integerOnly) {
        this.integerOnly = integerOnly;
    }

    public void setSelectAllOnFocus(boolean selectAllOnFocus) {
        this.selectAllOnFocus = selectAllOnFocus;
    }

    /**
     * Has no effect while formato is null, that is after setDecimalFormat("") or
     * setDecimalFormat(null).
     */
    public void setMaximumFractionDigits(int digitos) {
        if (formato != null) {
            formato.setMaximumFractionDigits(digitos);
        }
    }

    public void setValue(double valor) {
        if (formato != null) {
            setText(formato.format(valor));
        } else if (valor == Math.rint(valor)) {
            setText(String.valueOf((long) valor));
        } else {
            setText(new DecimalFormat("0.##########", BR).format(valor));
        }
    }

    public void setValue(long valor) {
        setText(formato != null ? formato.format(valor) : String.valueOf(valor));
    }

    /** O número do texto; vazio vale 0. */
    public double getDoubleValue() throws ParseException {
        return numero().doubleValue();
    }

    public Long getLongValue() throws ParseException {
        // longValue truncates the fraction: "2,9" gives 2.
        return numero().longValue();
    }

    private Number numero() throws ParseException {
        String texto = getText().trim();
        if (texto.length() == 0) {
            // Empty text returns 0, so the getters never fail on a blank field.
            return 0;
        }
        DecimalFormat leitor = new DecimalFormat("#,##0.###", BR);
        ParsePosition pos = new ParsePosition(0);
        // With ParsePosition the parser stops at the first character it cannot read; "1.234,56" is
        // read as 1234.56.
        Number n = leitor.parse(texto, pos);
        // The text must be read to its end: for "12abc" the parser stops at 2, so this throws
        // ParseException with index 2.
        if (n == null || pos.getIndex() != texto.length()) {
            throw new ParseException("Número inválido: " + texto, pos.getIndex());
        }
        return n;
    }
}
