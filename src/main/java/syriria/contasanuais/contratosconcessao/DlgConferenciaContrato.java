/*
 * Review table for concession contracts, built on DlgConferencia. Columns 1 to 4 read number,
 * contractor, CNPJ and object. The value sits on the default branch. Only the object column
 * accepts edits, which are written back into the contract's initial data.
 */
package syriria.contasanuais.contratosconcessao;

import componente.Util;
import java.awt.Frame;
import java.util.List;
import syriria.DlgConferencia;
import syriria.contasanuais.contratosconcessao.xml.Contrato_;

/**
 * Conferência dos contratos de concessão antes de gravar: desmarca os que não vão e permite
 * corrigir o objeto (até 300 caracteres).
 */
public class DlgConferenciaContrato extends DlgConferencia<Contrato_> {

    public DlgConferenciaContrato(Frame owner, List<Contrato_> contratos) {
        super(owner, "Conferência dos contratos de concessão", contratos, "Número", "Contratado", "CNPJ", "Objeto", "Valor");
    }

    @Override
    protected Object valor(Contrato_ c, int coluna) {
        // Any column number other than 1 to 4 falls to the value, formatted by parseSqlToBrFloat.
        switch (coluna) {
            case 1: return c.getNumContrato();
            case 2: return c.getContratoInicial().getNomeContratado();
            case 3: return c.getContratoInicial().getCNPJContratado();
            case 4: return c.getContratoInicial().getObjeto();
            default: return Util.parseSqlToBrFloat(c.getContratoInicial().getValor());
        }
    }

    @Override
    protected boolean editavel(int coluna) {
        return coluna == 4;
    }

    @Override
    protected void alterar(Contrato_ c, int coluna, Object v) {
        String objeto = String.valueOf(v).trim();
        // The edit is trimmed and then cut to 300 characters. A 350-character text keeps its first
        // 300.
        c.getContratoInicial().setObjeto(objeto.length() > 300 ? objeto.substring(0, 300) : objeto);
    }
}
