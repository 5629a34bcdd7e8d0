package comum;

import componente.Acesso;

import contabil.DlgImprimirConciliacao;

import java.awt.Frame;
import java.awt.Window;

/**
 * Conciliação bancária aberta pela tela principal: a capa de conciliação (modelo 1) das contas
 * do órgão de trabalho, que o relatório lê da sessão (órgão, exercício, usuário).
 */
public class DlgConciliacaoBanco extends DlgImprimirConciliacao {

    public DlgConciliacaoBanco(Acesso acesso, Window owner, String orgao, int exercicio, String entidade, String rodape, String usuario) {
        super(owner instanceof Frame ? (Frame) owner : null, acesso, 1);
    }
}
