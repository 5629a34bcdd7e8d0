package contabil.pagamento.obn601;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

/**
 * Arquivo de remessa OBN601 (registros de 350 posições): header (tipo 0, começa com 35 zeros),
 * um detalhe (tipo 2) por ordem bancária e o trailer (tipo 9). Cada arquivo é um Header, que traz
 * as remessas e o trailer, e toString devolve o texto do arquivo.
 * <p>
 * Detalhe: 1 tipo; 2-6 agência e DV da conta emitente; 7-17 código da UG; 18-27 conta e 28 DV da
 * conta emitente; 29-39 código da OB; 40-47 data de referência (ddMMaaaa); 52-53 código da
 * operação; 64-80 valor líquido em centavos; 81-83 banco, 84-87 agência, 88 DV, 89-98 conta e 99 DV
 * do favorecido; 100-144 nome; 145-209 endereço; 210-237 cidade; 238-245 CEP; 246-247 UF; 248 tipo
 * e 249-262 CPF/CNPJ do favorecido; 263-273 número do RE; 274-276 finalidade; 277-316 observação;
 * 342-343 código de retorno (preenchido pelo banco); 344-350 número sequencial.
 */
public class ArquivoRemessa {

    public static final int TAMANHO = 350;
    static final String FIM_LINHA = "\r\n";

    /** Cabeçalho de um arquivo, com suas remessas (R) e o trailer. */
    public abstract static class Cabecalho<R extends Remessa> {

        private String nomeBanco;
        private int numeroSequencialArquivo;
        private int dataCriacaoArquivo;
        private int horaCriacaoArquivo;
        private int numeroRemessa;
        private int numeroContratoCliente;
        private int op;
        private final List<R> remessas = new ArrayList<R>();
        private final Tail tail = new Tail();

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(Remessa.linha(Remessa.num(0, 35) + Remessa.num(dataCriacaoArquivo, 8) + Remessa.num(horaCriacaoArquivo, 4)
                    + Remessa.num(numeroSequencialArquivo, 5) + Remessa.num(numeroRemessa, 10) + Remessa.num(numeroContratoCliente, 9)
                    + Remessa.alfa("", 3) + Remessa.alfa(nomeBanco, 30), 1));
            for (R remessa : remessas) {
                sb.append(remessa.toString());
            }
            sb.append(Remessa.linha(Remessa.alfa("", 35).replace(' ', '9') + Remessa.valor(tail.somaOb, 17)
                    + Remessa.num(tail.nsaAnterior, 7), remessas.size() + 2));
            return sb.toString();
        }

        public List<R> getRemessas() {
            return remessas;
        }

        public Tail getTail() {
            return tail;
        }

        public String getNomeBanco() {
            return nomeBanco;
        }

        public void setNomeBanco(String nomeBanco) {
            this.nomeBanco = nomeBanco;
        }

        public int getNumeroSequencialArquivo() {
            return numeroSequencialArquivo;
        }

        public void setNumeroSequencialArquivo(int numeroSequencialArquivo) {
            this.numeroSequencialArquivo = numeroSequencialArquivo;
        }

        public void setDataCriacaoArquivo(int dataCriacaoArquivo) {
            this.dataCriacaoArquivo = dataCriacaoArquivo;
        }

        public void setHoraCriacaoArquivo(int horaCriacaoArquivo) {
            this.horaCriacaoArquivo = horaCriacaoArquivo;
        }

        public void setNumeroRemessa(int numeroRemessa) {
            this.numeroRemessa = numeroRemessa;
        }

        public void setNumeroContratoCliente(int numeroContratoCliente) {
            this.numeroContratoCliente = numeroContratoCliente;
        }

        /** Ordem (ou transferência) do arquivo; compõe o nome do arquivo. */
        public int getOp() {
            return op;
        }

        public void setOp(int op) {
            this.op = op;
        }
    }

    /** Arquivo da remessa genérica. */
    public static class Header extends Cabecalho<Remessa> {
    }

    /** Trailer: NSA anterior e soma dos valores das OBs. */
    public static class Tail {

        private int nsaAnterior;
        private double somaOb;

        public void setNsaAnterior(int nsaAnterior) {
            this.nsaAnterior = nsaAnterior;
        }

        public void setSomaOb(double somaOb) {
            this.somaOb = somaOb;
        }
    }

    /** Detalhe (tipo 2) de uma ordem bancária. */
    public static class Remessa {

        private int codOperacao;
        private double vlLiquido;
        private int codBancoFav;
        private String codAgenciaFav;
        private String dvAgenciaFav;
        private String ccFav;
        private String dvCc;
        private String numRE;
        private String nomeFav;
        private String enderecoFav;
        private String cidadeFav;
        private String cepFav;
        private String ufFav;
        private int tipoFav;
        private String codFav;
        private int numSequencial;
        private String obsOb;

        /** Número com zeros à esquerda; o que passar da largura fica com os dígitos da direita. */
        protected static String num(long valor, int largura) {
            return num(String.valueOf(Math.abs(valor)), largura);
        }

        /** Só os dígitos do texto, com zeros à esquerda até a largura. */
        protected static String num(String texto, int largura) {
            String s = texto == null ? "" : texto.replaceAll("[^0-9]", "");
            if (s.length() > largura) {
                return s.substring(s.length() - largura);
            }
            StringBuilder sb = new StringBuilder();
            for (int i = s.length(); i < largura; i++) {
                sb.append('0');
            }
            return sb.append(s).toString();
        }

        /** Valor em centavos com zeros à esquerda. */
        protected static String valor(double valor, int largura) {
            return num(Math.round(valor * 100), largura);
        }

        /** Texto em maiúsculas, sem acentos, cortado ou completado com espaços. */
        protected static String alfa(String texto, int largura) {
            String s = texto == null ? "" : Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toUpperCase();
            if (s.length() > largura) {
                return s.substring(0, largura);
            }
            StringBuilder sb = new StringBuilder(s);
            while (sb.length() < largura) {
                sb.append(' ');
            }
            return sb.toString();
        }

        /** Registro completo: o conteúdo até a posição 343 e o número sequencial em 344-350. */
        static String linha(String conteudo, int sequencial) {
            return alfa(conteudo, TAMANHO - 7) + num(sequencial, 7) + FIM_LINHA;
        }

        /** Posições 2 a 47: dados da conta emitente, código da OB e data de referência. */
        protected String emitente() {
            return alfa("", 46);
        }

        /** Código de finalidade (posições 274-276). */
        protected int finalidade() {
            return 0;
        }

        @Override
        public String toString() {
            return linha("2" + emitente() + alfa("", 4) + num(codOperacao, 2) + alfa("", 10) + valor(vlLiquido, 17)
                    + num(codBancoFav, 3) + num(codAgenciaFav, 4) + alfa(dvAgenciaFav, 1) + num(ccFav, 10) + alfa(dvCc, 1)
                    + alfa(nomeFav, 45) + alfa(enderecoFav, 65) + alfa(cidadeFav, 28) + num(cepFav, 8) + alfa(ufFav, 2)
                    + num(tipoFav, 1) + num(codFav, 14) + alfa(numRE, 11) + num(finalidade(), 3) + alfa(obsOb, 40), numSequencial);
        }

        public void setCodOperacao(int codOperacao) {
            this.codOperacao = codOperacao;
        }

        public double getVlLiquido() {
            return vlLiquido;
        }

        public void setVlLiquido(double vlLiquido) {
            this.vlLiquido = vlLiquido;
        }

        public void setCodBancoFav(int codBancoFav) {
            this.codBancoFav = codBancoFav;
        }

        public void setCodAgenciaFav(String codAgenciaFav) {
            this.codAgenciaFav = codAgenciaFav;
        }

        public void setDvAgenciaFav(String dvAgenciaFav) {
            this.dvAgenciaFav = dvAgenciaFav;
        }

        public void setCcFav(String ccFav) {
            this.ccFav = ccFav;
        }

        public void setDvCc(String dvCc) {
            this.dvCc = dvCc;
        }

        public void setNumRE(String numRE) {
            this.numRE = numRE;
        }

        public void setNomeFav(String nomeFav) {
            this.nomeFav = nomeFav;
        }

        public void setEnderecoFav(String enderecoFav) {
            this.enderecoFav = enderecoFav;
        }

        public void setCidadeFav(String cidadeFav) {
            this.cidadeFav = cidadeFav;
        }

        public void setCepFav(String cepFav) {
            this.cepFav = cepFav;
        }

        public void setUfFav(String ufFav) {
            this.ufFav = ufFav;
        }

        public void setTipoFav(int tipoFav) {
            this.tipoFav = tipoFav;
        }

        public void setCodFav(String codFav) {
            this.codFav = codFav;
        }

        public int getNumSequencial() {
            return numSequencial;
        }

        public void setNumSequencial(int numSequencial) {
            this.numSequencial = numSequencial;
        }

        public void setObsOb(String obsOb) {
            this.obsOb = obsOb;
        }
    }
}
