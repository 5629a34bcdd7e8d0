/*
 * Checks that the calculator window works a typed key sequence into its display, including a
 * decimal comma, a chained result and a clear followed by a subtraction that goes negative.
 */
package eddydata.calculadora;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InterfaceTest {

    /** Keys are worked left to right, with the decimal comma; C clears. */
    @Test
    public void calcula() {
        Interface calc = new Interface();
        // The keys 12,5 + 7,5 give 20, then * 2 gives 40, and / 8 leaves 5 in the display.
        for (String t : "1 2 , 5 + 7 , 5 * 2 = / 8 =".split(" ")) {
            calc.tecla(t);
        }
        assertEquals("5", calc.txtVisor.getText());
        calc.tecla("C");
        calc.tecla("9");
        calc.tecla("-");
        calc.tecla("1");
        calc.tecla("0");
        calc.tecla("=");
        assertEquals("-1", calc.txtVisor.getText());
        calc.dispose();
    }
}
