/*
 * Pins down how Util converts Brazilian-formatted text to Java values and SQL literals and back.
 * It covers dates, numbers, quoted strings, masks and the CPF and CNPJ check digits.
 */
package componente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class UtilTest {

    @Test
    public void datasBrasileirasViramLiteraisSqlENulasQuandoVazias() {
        assertEquals("'2026-03-05'", Util.parseSqlDate("05/03/2026", "firebird"));
        // A blank date mask and an impossible day such as 31/02 both become the SQL literal null
        // rather than an error.
        assertEquals("null", Util.parseSqlDate("  /  /    ", "firebird"));
        assertEquals("null", Util.parseSqlDate("31/02/2026", "firebird"));
        assertEquals("05/03/2026", Util.parseSqlToBrDate("2026-03-05"));
        assertEquals("", Util.parseSqlToBrDate(null));
        assertEquals("2026-03-05", Util.brToJavaDate("05/03/2026"));
        assertNull(Util.brToJavaDate(""));
        assertEquals(3, Util.getMes("05/03/2026", "firebird"));
        // extrairDate must throw EddydataRuntimeException on free text. isDate is asserted inside
        // the catch, so it only runs if that throw happened.
        try {
            Util.extrairDate("5 de março");
            fail("texto que não é data");
        } catch (EddydataRuntimeException e) {
            assertFalse(Util.isDate("5 de março", "firebird"));
        }
    }

    @Test
    public void numerosNoFormatoBrasileiro() {
        // The dot is read as the thousands separator and the comma as the decimal one; empty text
        // reads as 0.
        assertEquals(1234.56, Util.parseBrStrToDouble("1.234,56"), 0);
        assertEquals(0, Util.parseBrStrToDouble(""), 0);
        assertEquals("1.234,50", Util.parseSqlToBrFloat(1234.5));
        // Brazilian text becomes a dot-decimal SQL literal, and empty or blank input becomes null.
        assertEquals("1234.56", Util.parseSqlFloat("1.234,56"));
        assertEquals("null", Util.parseSqlFloat(""));
        assertEquals("null", Util.parseSqlInt(" "));
        assertEquals("007", Util.formatar("000", 7));
        // Truncates instead of rounding: 1.239 to two places gives 1.23, not 1.24.
        assertEquals(1.23, Util.truncarValor(1.239, 2), 0);
        assertEquals(0, Util.extrairDouble(null), 0);
        assertEquals(12, Util.extrairInteiro("12"));
    }

    @Test
    public void literaisDeTextoEMascaras() {
        // Single quotes are doubled for SQL, and a null string gives the unquoted word null.
        assertEquals("'D''Avila'", Util.quotarStr("D'Avila"));
        assertEquals("null", Util.quotarStr((String) null));
        assertEquals("null", Util.parseSqlStr(""));
        assertEquals("1112.00.00", Util.mascarar("####.##.##", "11120000"));
        // The trailing asterisk takes all remaining digits, so 0102033 becomes 01.02033.
        assertEquals("01.02033", Util.mascarar("##.##*", "0102033"));
        // Every character listed in the first argument is removed; here that means spaces and
        // slashes.
        assertEquals("01022013", Util.desmascarar(" /", "01/02/2013"));
        assertEquals("00042", Util.Texto.strZero(42, 5));
        assertEquals("ab   ", Util.Texto.alinharEsquerda("ab", 5));
        assertTrue(Util.cpfValido("529.982.247-25"));
        assertFalse(Util.cgcValido("11.111.111/1111-11"));
    }
}
