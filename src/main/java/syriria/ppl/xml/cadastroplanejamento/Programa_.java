/*
 * Collects a program's registration data together with its indicators. Scalar fields are set one
 * at a time through setters. The indicator list is created with the object and handed out by its
 * getter, so callers fill it in place.
 */
package syriria.ppl.xml.cadastroplanejamento;

import java.util.ArrayList;
import java.util.List;
import syriria.CadastroSyriria;

/**
 * Programa no cadastro unificado, com os seus indicadores.
 */
public class Programa_ implements CadastroSyriria {

    private String NumeroPrograma;
    private int TipoPrograma;
    private int ClassificacaoPrograma;
    private String JustificativaPrograma;
    private String NomePrograma;
    private String ObjetivoPrograma;
    /**
     * Created here and never reassigned, since no setter exists. getIndicador therefore returns
     * this same live list, and adding to it changes the program.
     */
    private List<Indicador_> Indicador = new ArrayList<Indicador_>();

    public String getNumeroPrograma() {
        return NumeroPrograma;
    }

    public void setNumeroPrograma(String numero) {
        NumeroPrograma = numero;
    }

    public void setTipoPrograma(int tipo) {
        TipoPrograma = tipo;
    }

    public void setClassificacaoPrograma(int classificacao) {
        ClassificacaoPrograma = classificacao;
    }

    public String getJustificativaPrograma() {
        return JustificativaPrograma;
    }

    public void setJustificativaPrograma(String justificativa) {
        JustificativaPrograma = justificativa;
    }

    public String getNomePrograma() {
        return NomePrograma;
    }

    public void setNomePrograma(String nome) {
        NomePrograma = nome;
    }

    public void setObjetivoPrograma(String objetivo) {
        ObjetivoPrograma = objetivo;
    }

    public List<Indicador_> getIndicador() {
        return Indicador;
    }

    @Override
    public String toString() {
        // Example: number 0001 and name Saude give "Programa 0001 - Saude"; unset fields print as
        // null.
        return "Programa " + NumeroPrograma + " - " + NomePrograma;
    }
}
