/*
 * Gathers static helpers shared across the system. They build SQL literals from form text, convert
 * numbers and dates between Brazilian text and Java values, apply and strip masks, check CPF and
 * CNPJ digits, read and write text files, and show dialogs. Many methods call each other: the
 * parseSql and parseSqlTo methods lean on extrairDouble, extrairDate, parseBrStrToDouble and
 * desmascarar. The form helpers walk the Swing component tree through componentes and match each
 * component name to a result-set column. The nested Texto class pads and cuts fixed-width fields.
 */
package componente;

import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URI;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * Conversões (datas e números no formato brasileiro, literais SQL), máscaras, arquivos e
 * mensagens usados em todo o sistema.
 */
public class Util {

    /**
     * Gives formato a comma as decimal mark and a dot as grouping mark.
     */
    private static final Locale BRASIL = new Locale("pt", "BR");
    private static final String[] MESES = {"JANEIRO", "FEVEREIRO", "MARÇO", "ABRIL", "MAIO", "JUNHO", "JULHO",
        "AGOSTO", "SETEMBRO", "OUTUBRO", "NOVEMBRO", "DEZEMBRO"};

    /**
     * Builds a new formatter on each call, so no DecimalFormat instance is shared between calls.
     */
    private static DecimalFormat formato(String mascara) {
        return new DecimalFormat(mascara, new DecimalFormatSymbols(BRASIL));
    }

    private static SimpleDateFormat data(String mascara) {
        SimpleDateFormat f = new SimpleDateFormat(mascara);
        // Non-lenient parsing makes "31/02/2013" fail instead of rolling over into March.
        f.setLenient(false);
        return f;
    }

    private static boolean vazio(String s) {
        // Covers null and whitespace-only text.
        return s == null || s.trim().length() == 0;
    }

    // ---------------------------------------------------------------- SQL

    /** Literal SQL de texto: 'x' com os apóstrofos dobrados; nulo vira null. */
    public static String quotarStr(String s) {
        // Apostrophes are doubled, so O'Brien becomes 'O''Brien'. Null becomes the bare keyword
        // null, not a quoted text.
        return s == null ? "null" : "'" + s.replace("'", "''") + "'";
    }

    public static String quotarStr(int i) {
        // 5 becomes the quoted text '5', not a number literal.
        return quotarStr(String.valueOf(i));
    }

    public static String quotarStr(Object o) {
        return o == null ? "null" : quotarStr(o.toString());
    }

    /** Texto vazio vira null; os demais, literal de texto. */
    public static String parseSqlStr(String s) {
        // Blank text such as "  " becomes null; other text keeps its spaces inside the quotes.
        return vazio(s) ? "null" : quotarStr(s);
    }

    public static String parseSqlStr(Object o) {
        return o == null ? "null" : parseSqlStr(o.toString());
    }

    /** Inteiro como literal SQL; vazio ou não numérico vira null. */
    public static String parseSqlInt(String s) {
        // The trimmed text is parsed and written back, so " 007 " gives 7. Text beyond int range
        // fails isInteger and gives null.
        return isInteger(s) ? String.valueOf(Integer.parseInt(s.trim())) : "null";
    }

    public static String parseSqlInt(Integer i) {
        return i == null ? "null" : i.toString();
    }

    public static String parseSqlInt(Object o) {
        return o == null ? "null" : parseSqlInt(o.toString());
    }

    /** "1.234,56" → 1234.56 como literal SQL; vazio vira null. */
    public static String parseSqlFloat(String s) {
        // "1.234,56" gives 1234.56. Non-blank text that does not parse gives "0.0" rather than
        // null, because parseBrStrToDouble falls back to 0.
        return vazio(s) ? "null" : String.valueOf(parseBrStrToDouble(s));
    }

    /** Data (dd/MM/yyyy ou Date) como literal SQL 'yyyy-MM-dd'; vazia ou inválida vira null. */
    public static String parseSqlDate(String s, String sgbd) {
        // isDate also accepts yyyy-MM-dd text; the text is then parsed again by extrairDate.
        return isDate(s, sgbd) ? parseSqlDate(extrairDate(s), sgbd) : "null";
    }

    public static String parseSqlDate(Object o, String sgbd) {
        // Null takes the Date overload through the cast and gives "null"; other non-Date objects
        // go through their text.
        return o == null || o instanceof Date ? parseSqlDate((Date) o, sgbd) : parseSqlDate(o.toString(), sgbd);
    }

    public static String parseSqlDate(Date d, String sgbd) {
        if (d == null) {
            return "null";
        }
        // Only the date part is kept and the time is dropped. For "sqlserver" the result is
        // convert(datetime, '2013-01-31', 120); any other sgbd, null included, gives the plain
        // quoted text.
        String texto = new SimpleDateFormat("yyyy-MM-dd").format(d);
        return "sqlserver".equals(sgbd) ? "convert(datetime, '" + texto + "', 120)" : "'" + texto + "'";
    }

    // ---------------------------------------------------------------- extração de valores

    /** Texto do valor; nulo vira "". */
    public static String extrairStr(Object o) {
        return o == null ? "" : o.toString();
    }

    /** Número do valor (Number, texto "1234.56" ou "1.234,56"); nulo ou inválido vale 0. */
    public static double extrairDouble(Object o) {
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        String s = extrairStr(o).trim();
        if (s.length() == 0) {
            return 0;
        }
        // A comma marks Brazilian format. Without one, a dot is read as the decimal point, so
        // "1.234" gives 1.234, not 1234.
        if (s.indexOf(',') >= 0) {
            return parseBrStrToDouble(s);
        }
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static double extrairDouble(double d) {
        return d;
    }

    /** Inteiro do valor; nulo, vazio ou inválido vale 0. */
    public static int extrairInteiro(Object o) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        String s = extrairStr(o).trim();
        try {
            // Plain integer text is read directly; "12,7" fails here and goes through
            // extrairDouble, and the cast drops the fraction, giving 12.
            return s.length() == 0 ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return (int) extrairDouble(s);
        }
    }

    /**
     * Data do valor: Date, milissegundos, texto dd/MM/yyyy ou yyyy-MM-dd[ hh:mm:ss]. Nulo ou vazio
     * vira null; texto que não é data lança EddydataRuntimeException.
     */
    public static Date extrairDate(Object o) {
        // A Date is returned as is, and null gives null.
        if (o == null || o instanceof Date) {
            return (Date) o;
        }
        // Only Long is read as epoch milliseconds; Integer and other numbers go through their text
        // and fail the patterns.
        if (o instanceof Long) {
            return new Date((Long) o);
        }
        String s = o.toString().trim();
        // A masked but unfilled field such as "  /  /    " holds only separators and is treated as
        // empty.
        if (s.length() == 0 || desmascarar(" /-:.", s).length() == 0) {
            return null;
        }
        try {
            if (s.matches("\\d{2}/\\d{2}/\\d{4}")) {
                return data("dd/MM/yyyy").parse(s);
            }
            if (s.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}.*")) {
                // substring(0, 19) drops a trailing fraction such as the .0 in "2013-01-31
                // 10:20:30.0".
                return data("yyyy-MM-dd HH:mm:ss").parse(s.substring(0, 19));
            }
            if (s.matches("\\d{4}-\\d{2}-\\d{2}")) {
                return data("yyyy-MM-dd").parse(s);
            }
        } catch (ParseException e) {
            // cai na exceção abaixo
        }
        // Reached both on a parse failure and when no pattern matches, e.g. "1/2/2013" with
        // single-digit day and month.
        throw new EddydataRuntimeException("Data inválida: " + s);
    }

    public static Date extrairDate(Object o, String sgbd) {
        // sgbd is ignored here.
        return extrairDate(o);
    }

    public static boolean isDate(Object o, String sgbd) {
        try {
            // Blank input gives false, like invalid text, because extrairDate returns null for it.
            return extrairDate(o) != null;
        } catch (EddydataRuntimeException e) {
            return false;
        }
    }

    public static boolean isInteger(String s) {
        try {
            // Null throws inside the try and also gives false.
            Integer.parseInt(s.trim());
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static boolean isNumeric(String s) {
        // True only for one or more digits 0 to 9: "" and "-1" give false.
        return s != null && s.matches("\\d+");
    }

    /** "1234.5" → 1234.5 ou null quando o texto não é número. */
    public static Double tentarExtrairDouble(String s) {
        try {
            // Only dot-decimal text parses, so "1,5" gives null. Null input gives null as well.
            return Double.valueOf(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- números

    /** "1.234,56" → 1234.56; vazio ou inválido vale 0. */
    public static double parseBrStrToDouble(String s) {
        if (vazio(s)) {
            return 0;
        }
        try {
            return Double.parseDouble(brToJavaFloat(s));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "1.234,56" → "1234.56". */
    public static String brToJavaFloat(String s) {
        // Each dot, space, R and $ is removed before the comma turns into a point: "R$ 1.234,56"
        // gives "1234.56". Because every dot is removed, "1.5" gives "15".
        return desmascarar(". R$", s).replace(',', '.');
    }

    /** 1234.56 → "1.234,56". */
    public static String parseSqlToBrFloat(double d) {
        // Groups thousands and rounds to two places with DecimalFormat's default half-even
        // rounding: 1234.5 gives "1.234,50".
        return formato("#,##0.00").format(d);
    }

    public static String parseSqlToBrFloat(Object o) {
        return parseSqlToBrFloat(extrairDouble(o));
    }

    /** 1234.56 → "1234.56" (decimal do XML). */
    public static String parseDoubleToXML(double d) {
        // Locale.US gives a dot decimal mark, and the mask has no grouping: 1234.5 gives
        // "1234.50".
        return new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(d);
    }

    /** Número com a máscara do DecimalFormat: ("000", 7) → "007"; ("###0.00", 1.5) → "1,50". */
    public static String formatarDecimal(String mascara, Object valor) {
        // Non-numeric objects go through extrairDouble, so invalid text is formatted as 0.
        return formato(mascara).format(extrairDouble(valor));
    }

    public static String formatarDecimal(String mascara, double valor) {
        return formato(mascara).format(valor);
    }

    public static String formatar(String mascara, Object valor) {
        return formatarDecimal(mascara, valor);
    }

    public static String formatar(String mascara, double valor) {
        return formatarDecimal(mascara, valor);
    }

    /** Trunca nas casas decimais dadas (quem quer arredondar soma 0,005 antes). */
    public static double truncarValor(double valor, int casas) {
        double fator = Math.pow(10, casas);
        // The cast to long cuts toward zero. The tiny nudge in the sign's direction keeps binary
        // error from losing a unit: 1.15 * 100 is 114.99999999999999, becomes 115.0000000009, is
        // cut to 115, and gives 1.15 (negatives give -1.15).
        return (long) (valor * fator + Math.signum(valor) * 1e-9) / fator;
    }

    // ---------------------------------------------------------------- datas

    /** "dd/MM/yyyy" → Date; vazio ou inválido lança EddydataRuntimeException. */
    public static Date parseBrStrToDate(String s) {
        // Blank text also throws here. yyyy-MM-dd text is accepted too, since extrairDate accepts
        // it.
        if (!isDate(s, null)) {
            throw new EddydataRuntimeException("Data inválida: " + s);
        }
        return extrairDate(s);
    }

    public static java.sql.Date parseBrStrToSqlDate(String s) {
        // Blank or invalid text gives null here instead of an exception.
        Date d = isDate(s, null) ? extrairDate(s) : null;
        return d == null ? null : new java.sql.Date(d.getTime());
    }

    /** "dd/MM/yyyy" → "yyyy-MM-dd"; vazio ou inválido vira null. */
    public static String brToJavaDate(String s) {
        java.sql.Date d = parseBrStrToSqlDate(s);
        // java.sql.Date prints as yyyy-mm-dd, e.g. "31/01/2013" gives "2013-01-31".
        return d == null ? null : d.toString();
    }

    /** Date ou texto de data do banco → "dd/MM/yyyy"; nulo vira "". */
    public static String parseSqlToBrDate(Object o) {
        // Invalid text throws EddydataRuntimeException from extrairDate.
        Date d = extrairDate(o);
        return d == null ? "" : data("dd/MM/yyyy").format(d);
    }

    public static String parseSqlToBrTimestamp(Date d) {
        return d == null ? "" : data("dd/MM/yyyy HH:mm:ss").format(d);
    }

    public static String parseSqlToBrTime(Date d) {
        return d == null ? "" : data("HH:mm:ss").format(d);
    }

    /** Data do XML (xsd:date): "yyyy-MM-dd". */
    public static String parseDateToXML(Date d) {
        // Unlike the dd/MM/yyyy formatters, null gives null, not "".
        return d == null ? null : data("yyyy-MM-dd").format(d);
    }

    public static String hoje() {
        return data("dd/MM/yyyy").format(new Date());
    }

    public static long agora() {
        return System.currentTimeMillis();
    }

    /**
     * A new Calendar in the default time zone is made on each call.
     */
    private static int campo(Date d, int campo) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c.get(campo);
    }

    public static int getAno(Date d) {
        return campo(d, Calendar.YEAR);
    }

    public static int getMes(Date d) {
        // Calendar.MONTH counts from 0, so January gives 0 + 1 = 1.
        return campo(d, Calendar.MONTH) + 1;
    }

    public static int getMes(String data, String sgbd) {
        return getMes(extrairDate(data, sgbd));
    }

    public static int getDia(Date d) {
        return campo(d, Calendar.DAY_OF_MONTH);
    }

    /** 1 → "JANEIRO" ... 12 → "DEZEMBRO". */
    public static String getNomeMes(byte mes) {
        // Any month outside 1 to 12 gives "".
        return mes >= 1 && mes <= 12 ? MESES[mes - 1] : "";
    }

    // ---------------------------------------------------------------- texto e máscaras

    /**
     * Aplica a máscara (# = um caractere do texto, * = o resto do texto):
     * ("####.##.##", "11120000") → "1112.00.00"; ("##.##*", "0102033") → "01.02033".
     * Cada 0 é um dígito e o texto é completado com zeros à esquerda: ("0000", "12") → "0012";
     * ("000", "8001") → "8001".
     */
    public static String mascarar(String mascara, String texto) {
        if (texto == null) {
            return "";
        }
        // Counts the 0 characters in the mask; the text is padded to at least that many
        // characters.
        int zeros = mascara.replaceAll("[^0]", "").length();
        // ("0000", "12") becomes text "0012".
        for (int i = texto.length(); zeros > 0 && i < zeros; i++) {
            texto = "0" + texto;
        }
        // When the text is longer than the zero count, zeros are added to the mask's front so
        // every character is kept: ("000", "8001") gets mask "0000".
        for (int i = zeros; zeros > 0 && i < texto.length(); i++) {
            mascara = "0" + mascara;
        }
        StringBuilder sb = new StringBuilder();
        int t = 0;
        // The loop stops when the text runs out, so trailing literals are left off: ("##-##",
        // "12") gives "12".
        for (int m = 0; m < mascara.length() && t < texto.length(); m++) {
            char c = mascara.charAt(m);
            if (c == '*') {
                // * copies the rest of the text: ("##.##*", "0102033") gives "01." then "02" then
                // "033", i.e. "01.02033".
                sb.append(texto.substring(t));
                break;
            } else if (c == '#' || c == '0') {
                sb.append(texto.charAt(t++));
            } else {
                sb.append(c);
                // A text character equal to the literal is skipped, so input that is already
                // masked is not doubled: ("##.##", "01.02") gives "01.02".
                if (texto.charAt(t) == c) {
                    t++;
                }
            }
        }
        return sb.toString();
    }

    /** Remove do texto cada caractere do primeiro argumento: (" / / ", "01/02/2013") → "01022013". */
    public static String desmascarar(String caracteres, String texto) {
        if (texto == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : texto.toCharArray()) {
            // Every occurrence of each listed character is removed, wherever it appears.
            if (caracteres.indexOf(c) < 0) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String toUpperFirstCase(String s) {
        if (vazio(s)) {
            return s;
        }
        // Only the very first character is capitalised and the rest is lower-cased: "mARIA SILVA"
        // gives "Maria silva". Blank or null is returned unchanged.
        return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
    }

    public static boolean gramaticaConfere(String expressao, String texto) {
        // String.matches needs the whole text to match the expression; null text gives false.
        return texto != null && texto.matches(expressao);
    }

    public static String colocarVirgula(String[] itens) {
        StringBuilder sb = new StringBuilder();
        for (String s : itens) {
            // {"a", "b"} gives "a, b".
            sb.append(sb.length() == 0 ? "" : ", ").append(s);
        }
        return sb.toString();
    }

    public static String colocarAnd(Vector itens) {
        StringBuilder sb = new StringBuilder();
        for (Object s : itens) {
            // Joins conditions as "x = 1 and y = 2"; an empty vector gives "".
            sb.append(sb.length() == 0 ? "" : " and ").append(s);
        }
        return sb.toString();
    }

    /** Valor de uma coluna (tipo java.sql.Types) como texto para exibir. */
    public static String exibirValor(int tipo, Object valor) {
        if (valor == null) {
            return "";
        }
        switch (tipo) {
            // Dates and timestamps both show only the dd/MM/yyyy date part.
            case Types.DATE:
            case Types.TIMESTAMP:
                return parseSqlToBrDate(valor);
            case Types.DECIMAL:
            case Types.NUMERIC:
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
                return parseSqlToBrFloat(valor);
            // Integer types and text fall here and use toString.
            default:
                return valor.toString();
        }
    }

    public static boolean cpfValido(String cpf) {
        String s = desmascarar(".-/ ", cpf);
        // The CPF must have 11 digits after the dots, dashes, slashes and spaces are removed. A
        // single digit repeated eleven times is rejected even if its check digits add up.
        if (!s.matches("\\d{11}") || s.matches("(\\d)\\1{10}")) {
            return false;
        }
        // The first check digit comes from the first 9 digits with weights 10 down to 2, and the
        // second from the first 10 digits with weights 11 down to 2.
        return digito(s.substring(0, 9), 10) == s.charAt(9) - '0' && digito(s.substring(0, 10), 11) == s.charAt(10) - '0';
    }

    private static int digito(String base, int pesoInicial) {
        int soma = 0;
        for (int i = 0; i < base.length(); i++) {
            soma += (base.charAt(i) - '0') * (pesoInicial - i);
        }
        // A weighted sum of 295 gives 295 % 11 = 9 and digit 11 - 9 = 2; remainders 0 and 1 give
        // digit 0.
        int resto = soma % 11;
        return resto < 2 ? 0 : 11 - resto;
    }

    public static boolean cgcValido(String cnpj) {
        String s = desmascarar(".-/ ", cnpj);
        // The CNPJ must have 14 digits; a single repeated digit is rejected.
        if (!s.matches("\\d{14}") || s.matches("(\\d)\\1{13}")) {
            return false;
        }
        return digitoCnpj(s.substring(0, 12)) == s.charAt(12) - '0' && digitoCnpj(s.substring(0, 13)) == s.charAt(13) - '0';
    }

    private static int digitoCnpj(String base) {
        int soma = 0;
        // The weights start at length - 7 and wrap from 2 back to 9. For the 12-digit base this
        // gives 5,4,3,2,9,8,7,6,5,4,3,2; for the 13-digit base it gives 6,5,4,3,2,9,...,2.
        int peso = base.length() - 7;
        for (int i = 0; i < base.length(); i++) {
            soma += (base.charAt(i) - '0') * peso;
            peso = peso == 2 ? 9 : peso - 1;
        }
        int resto = soma % 11;
        return resto < 2 ? 0 : 11 - resto;
    }

    // ---------------------------------------------------------------- arquivos

    public static void criarArquivoTexto(String caminho, String conteudo) {
        try {
            // An existing file is overwritten, and the text is written as UTF-8.
            Writer w = new OutputStreamWriter(new FileOutputStream(caminho), "UTF-8");
            try {
                w.write(conteudo);
            } finally {
                w.close();
            }
        } catch (IOException e) {
            // Any write or close failure is rethrown unchecked, with the path in the message.
            throw new EddydataRuntimeException("Falha ao gravar " + caminho + ": " + e.getMessage(), e);
        }
    }

    public static void criarArquivoBranco(String caminho) {
        // Creates an empty file, or empties an existing one.
        criarArquivoTexto(caminho, "");
    }

    public static void lerTxt(String caminho, List linhas) {
        try {
            // Lines are decoded as ISO-8859-1 and appended to the caller's list without clearing
            // it; line terminators are dropped.
            BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(caminho), "ISO-8859-1"));
            try {
                for (String l; (l = r.readLine()) != null; ) {
                    linhas.add(l);
                }
            } finally {
                r.close();
            }
        } catch (IOException e) {
            throw new EddydataRuntimeException("Falha ao ler " + caminho + ": " + e.getMessage(), e);
        }
    }

    public static void abrirURL(String url) {
        try {
            // Only spaces are escaped as %20. Any other character not valid in a URI, or a
            // platform without Desktop support, throws, and the catch reports it through erro.
            Desktop.getDesktop().browse(new URI(url.replace(" ", "%20")));
        } catch (Exception e) {
            erro("Falha ao abrir o endereço " + url, e);
        }
    }

    // ---------------------------------------------------------------- componentes

    private static List<Component> componentes(Container c) {
        // Collects depth-first in container order. Text fields, combos and check boxes are not
        // descended into, so the inner editor of an editable combo is not collected twice.
        List<Component> lista = new ArrayList<Component>();
        for (Component f : c.getComponents()) {
            if (f instanceof JTextComponent || f instanceof JComboBox || f instanceof JCheckBox) {
                lista.add(f);
            } else if (f instanceof Container) {
                lista.addAll(componentes((Container) f));
            }
        }
        return lista;
    }

    /** Limpa os campos de texto, combos e caixas de marcar do painel. */
    public static void limparCampos(JPanel painel) {
        // The else cast holds because componentes returns only these three kinds.
        for (Component c : componentes(painel)) {
            if (c instanceof JTextComponent) {
                ((JTextComponent) c).setText("");
            } else if (c instanceof JComboBox) {
                JComboBox cb = (JComboBox) c;
                // A combo goes back to its first item, or to no selection (-1) when it is empty.
                cb.setSelectedIndex(cb.getItemCount() > 0 ? 0 : -1);
            } else {
                ((JCheckBox) c).setSelected(false);
            }
        }
    }

    /** Nomes (colunas) dos campos nomeados do painel. */
    public static String[] obterCampos_nomes(JPanel painel) {
        // Unnamed components are skipped; the names keep the order of the component walk.
        List<String> nomes = new ArrayList<String>();
        for (Component c : componentes(painel)) {
            if (!vazio(c.getName())) {
                nomes.add(c.getName());
            }
        }
        return nomes.toArray(new String[nomes.size()]);
    }

    /** Preenche os campos nomeados do painel com as colunas de mesmo nome da linha corrente. */
    public static void inserirCampos_valores(JPanel painel, ResultSet rs) {
        // rs must already sit on a row. Each named component reads the column with its own name,
        // and a missing column throws SQLException, which is wrapped.
        try {
            for (Component c : componentes(painel)) {
                if (vazio(c.getName())) {
                    continue;
                }
                Object v = rs.getObject(c.getName());
                if (c instanceof JTextComponent) {
                    // Integer values show as plain text, other numbers in Brazilian decimal format
                    // (a Long 5 shows as "5,00"), and dates as dd/MM/yyyy.
                    String texto = v instanceof Number && !(v instanceof Integer) ? parseSqlToBrFloat(v)
                            : v instanceof Date ? parseSqlToBrDate(v) : extrairStr(v);
                    ((JTextComponent) c).setText(texto);
                } else if (c instanceof JComboBox) {
                    selecionarItemCombo(extrairStr(v), (JComboBox) c);
                } else {
                    ((JCheckBox) c).setSelected("S".equals(extrairStr(v)));
                }
            }
        } catch (SQLException e) {
            throw new EddydataRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * A CampoValor is matched by getId and a Valor by getValor; any other item by its text.
     */
    private static String idItem(Object item) {
        if (item instanceof CampoValor) {
            return extrairStr(((CampoValor) item).getId());
        }
        if (item instanceof eddydata.sql.Valor) {
            return extrairStr(((eddydata.sql.Valor) item).getValor());
        }
        return extrairStr(item);
    }

    /** Seleciona o item do combo cujo id (CampoValor.getId, Valor.getValor) é o valor dado. */
    public static void selecionarItemCombo(String valor, JComboBox combo) {
        for (int i = 0; i < combo.getItemCount(); i++) {
            // Both sides are trimmed. The first match wins, and no match leaves the selection
            // unchanged.
            if (idItem(combo.getItemAt(i)).trim().equals(extrairStr(valor).trim())) {
                combo.setSelectedIndex(i);
                return;
            }
        }
    }

    /** Seleciona o item do combo cujos ids (CampoValor.getMultId) são os dados. */
    public static void selecionarItemCombo(String[] valores, JComboBox combo) {
        for (int i = 0; i < combo.getItemCount(); i++) {
            Object item = combo.getItemAt(i);
            // Only CampoValor items can match; Arrays.equals compares the arrays element by
            // element and in order.
            if (item instanceof CampoValor && Arrays.equals(((CampoValor) item).getMultId(), valores)) {
                combo.setSelectedIndex(i);
                return;
            }
        }
    }

    /** Seleciona o primeiro item do combo cujo texto começa pelo texto dado. */
    public static void buscarItemCombo(String texto, JComboBox combo) {
        for (int i = 0; i < combo.getItemCount(); i++) {
            // A case-sensitive prefix check; an empty text selects the first item.
            if (extrairStr(combo.getItemAt(i)).startsWith(texto)) {
                combo.setSelectedIndex(i);
                return;
            }
        }
    }

    // ---------------------------------------------------------------- mensagens

    public static void mensagemAlerta(String msg) {
        // A null parent centers the modal dialog on the screen; the same holds for the other
        // message dialogs.
        JOptionPane.showMessageDialog(null, msg, "Atenção", JOptionPane.WARNING_MESSAGE);
    }

    public static void mensagemInformacao(String msg) {
        JOptionPane.showMessageDialog(null, msg, "Informação", JOptionPane.INFORMATION_MESSAGE);
    }

    public static void mensagemErro(String msg) {
        JOptionPane.showMessageDialog(null, msg, "Erro", JOptionPane.ERROR_MESSAGE);
    }

    /** Pergunta Sim/Não; true quando a resposta é Sim. */
    public static boolean confirmado(String pergunta) {
        Object[] opcoes = {"Sim", "Não"};
        // "Não" is the default button. Closing the dialog returns CLOSED_OPTION, which is not
        // YES_OPTION, so it counts as no.
        return JOptionPane.showOptionDialog(null, pergunta, "Confirmação", JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[1]) == JOptionPane.YES_OPTION;
    }

    /** Mensagem de erro com o detalhe (texto ou exceção); a exceção vai também para o log. */
    public static void erro(String msg, String detalhe) {
        // The same text goes both to standard error and to the dialog.
        System.err.println(msg + (detalhe == null ? "" : "\n" + detalhe));
        JOptionPane.showMessageDialog(null, detalhe == null ? msg : msg + "\n" + detalhe, "Erro", JOptionPane.ERROR_MESSAGE);
    }

    public static void erro(String msg, Throwable e) {
        StringWriter pilha = new StringWriter();
        // The full stack trace goes only to standard error; the dialog shows just the message.
        e.printStackTrace(new PrintWriter(pilha));
        System.err.println(msg + "\n" + pilha);
        JOptionPane.showMessageDialog(null, msg + "\n" + e.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
    }

    /** Textos de largura fixa (arquivos de exportação). */
    public static class Texto {

        /** Zeros à esquerda até a largura; texto mais longo é cortado na largura. */
        public static String strZero(String s, int largura) {
            // The text is trimmed before padding. Longer text keeps its first characters:
            // ("12345", 3) gives "123", and (7, 3) gives "007".
            return alinhar(extrairStr(s).trim(), largura, '0', true);
        }

        public static String strZero(int i, int largura) {
            return strZero(String.valueOf(i), largura);
        }

        public static String strZero(Object o, int largura) {
            return strZero(extrairStr(o), largura);
        }

        /** Espaços à direita até a largura; texto mais longo é cortado. */
        public static String alinharEsquerda(String s, int largura) {
            // Unlike strZero, the text is not trimmed.
            return alinhar(extrairStr(s), largura, ' ', false);
        }

        public static String alinharEsquerda(Object o, int largura) {
            return alinharEsquerda(extrairStr(o), largura);
        }

        /** Espaços à esquerda até a largura; texto mais longo é cortado. */
        public static String alinharDireita(String s, int largura) {
            return alinhar(extrairStr(s), largura, ' ', true);
        }

        private static String alinhar(String s, int largura, char c, boolean aEsquerda) {
            if (s.length() >= largura) {
                // Text of width or more keeps its first largura characters, whichever side is
                // padded.
                return s.substring(0, largura);
            }
            StringBuilder sb = new StringBuilder();
            for (int i = s.length(); i < largura; i++) {
                sb.append(c);
            }
            return aEsquerda ? sb + s : s + sb;
        }
    }
}
