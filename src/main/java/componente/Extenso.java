/*
 * Converts a money amount into Brazilian Portuguese words inside parentheses. The constructor
 * splits the absolute value into whole reais and cents. toString spells each part through inteiro,
 * which walks the thousand-groups from trillions down and hands each 0–999 group to ate999, then
 * appends the currency words. Lookup tables hold the words for units and teens, tens, hundreds,
 * and the singular and plural group names.
 */
package componente;

/**
 * Valor em reais escrito por extenso, ex.: 1.250,10 → "(um mil, duzentos e cinquenta reais e dez
 * centavos)".
 */
public class Extenso {

    private static final String[] UNIDADES = {"", "um", "dois", "três", "quatro", "cinco", "seis", "sete", "oito",
        "nove", "dez", "onze", "doze", "treze", "quatorze", "quinze", "dezesseis", "dezessete", "dezoito", "dezenove"};
    private static final String[] DEZENAS = {"", "", "vinte", "trinta", "quarenta", "cinquenta", "sessenta", "setenta",
        "oitenta", "noventa"};
    private static final String[] CENTENAS = {"", "cento", "duzentos", "trezentos", "quatrocentos", "quinhentos",
        "seiscentos", "setecentos", "oitocentos", "novecentos"};
    private static final String[][] GRUPOS = {{"", ""}, {"mil", "mil"}, {"milhão", "milhões"},
        {"bilhão", "bilhões"}, {"trilhão", "trilhões"}};

    private final long reais;
    private final int centavos;

    /**
     * Rounds to whole cents first, so 1250.10 gives total 125010, reais 1250 and centavos 10; abs
     * drops the sign, so negative amounts read like positive ones.
     */
    public Extenso(double valor) {
        long total = Math.round(Math.abs(valor) * 100);
        this.reais = total / 100;
        this.centavos = (int) (total % 100);
    }

    /**
     * Spells 1 to 999, and 0 gives an empty string. 100 alone is cem, while 101 takes CENTENAS[1]
     * and gives cento e um; 45 gives quarenta e cinco.
     */
    private static String ate999(int n) {
        if (n == 100) {
            return "cem";
        }
        StringBuilder sb = new StringBuilder();
        if (n >= 100) {
            sb.append(CENTENAS[n / 100]);
        }
        int resto = n % 100;
        if (resto > 0) {
            if (sb.length() > 0) {
                sb.append(" e ");
            }
            if (resto < 20) {
                sb.append(UNIDADES[resto]);
            } else {
                sb.append(DEZENAS[resto / 10]);
                if (resto % 10 > 0) {
                    sb.append(" e ").append(UNIDADES[resto % 10]);
                }
            }
        }
        return sb.toString();
    }

    private static String inteiro(long n) {
        StringBuilder sb = new StringBuilder();
        for (int g = GRUPOS.length - 1; g >= 0; g--) {
            // Group divisors run from 1000^4 down to 1, so the words cover up to 999 trillion and
            // the % 1000 drops any higher digits.
            long divisor = (long) Math.pow(1000, g);
            int parte = (int) ((n / divisor) % 1000);
            if (parte == 0) {
                continue;
            }
            if (sb.length() > 0) {
                // The last group is joined with e only when it is under 100 or a round hundred:
                // 1250 gives um mil, duzentos e cinquenta, but 1100 gives um mil e cem.
                sb.append(g == 0 && (parte < 100 || parte % 100 == 0) ? " e " : ", ");
            }
            sb.append(ate999(parte));
            if (g > 0) {
                // A group equal to 1 takes the singular (um milhão versus dois milhões); mil is
                // the same in both forms.
                sb.append(' ').append(GRUPOS[g][parte == 1 ? 0 : 1]);
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (reais > 0) {
            sb.append(inteiro(reais));
            // Whole millions take de reais, e.g. 2000000 gives dois milhões de reais, while
            // 2000001 takes plain reais.
            boolean milhoesRedondos = reais >= 1000000 && reais % 1000000 == 0;
            sb.append(milhoesRedondos ? " de reais" : (reais == 1 ? " real" : " reais"));
        }
        if (centavos > 0) {
            if (sb.length() > 0) {
                sb.append(" e ");
            }
            sb.append(inteiro(centavos)).append(centavos == 1 ? " centavo" : " centavos");
        }
        // Reached only when both reais and centavos are zero.
        if (sb.length() == 0) {
            sb.append("zero real");
        }
        return "(" + sb + ")";
    }
}
