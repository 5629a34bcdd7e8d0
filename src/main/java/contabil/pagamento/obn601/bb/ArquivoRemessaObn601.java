package contabil.pagamento.obn601.bb;

import contabil.pagamento.obn601.ArquivoRemessa;

/**
 * Arquivo de remessa OBN601 do Banco do Brasil: o leiaute de ArquivoRemessa com os dados da conta
 * emitente (agência, UG, conta), o código da OB ("OB" + ano + número, posições 29-39, cujos seis
 * últimos dígitos voltam no retorno em 34-39), a data de referência e a finalidade.
 */
public class ArquivoRemessaObn601 {

    /** Arquivo de uma ordem, transferência ou autorização. */
    public static class Header extends ArquivoRemessa.Cabecalho<Remessa> {
    }

    /** Detalhe de uma ordem bancária do Banco do Brasil. */
    public static class Remessa extends ArquivoRemessa.Remessa {

        private String codigoOb;
        private String codigoDvUG;
        private String ccEmp;
        private String dvEmp;
        private String codigoUG;
        private String dtReferencia;
        private int codFinalidade;

        @Override
        protected String emitente() {
            return num(codigoDvUG, 5) + num(codigoUG, 11) + num(ccEmp, 10) + alfa(dvEmp, 1) + alfa(codigoOb, 11) + num(dtReferencia, 8);
        }

        @Override
        protected int finalidade() {
            return codFinalidade;
        }

        public void setCodigoOb(String codigoOb) {
            this.codigoOb = codigoOb;
        }

        public void setCodigoDvUG(String codigoDvUG) {
            this.codigoDvUG = codigoDvUG;
        }

        public void setCcEmp(String ccEmp) {
            this.ccEmp = ccEmp;
        }

        public void setDvEmp(String dvEmp) {
            this.dvEmp = dvEmp;
        }

        public void setCodigoUG(String codigoUG) {
            this.codigoUG = codigoUG;
        }

        public void setDtReferencia(String dtReferencia) {
            this.dtReferencia = dtReferencia;
        }

        public int getCodFinalidade() {
            return codFinalidade;
        }

        public void setCodFinalidade(int codFinalidade) {
            this.codFinalidade = codFinalidade;
        }
    }
}
