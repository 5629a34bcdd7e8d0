/*
 * Pairs a description with a municipal legislation record. The record is created with the object,
 * so toString can read its number without a null check on Legislacao itself.
 */
package syriria.ppl.xml.cadastroplanejamento;

import syriria.CadastroSyriria;
import syriria.ppl.xml.LegislacaoMunicipalComDatas_;

/**
 * Lei ou decreto do planejamento no cadastro unificado.
 */
public class LeisDecretos_ implements CadastroSyriria {

    public LegislacaoMunicipalComDatas_ Legislacao = new LegislacaoMunicipalComDatas_();
    public String Descricao;

    @Override
    public String toString() {
        // Reads Numero straight from the legislation record; an unset Descricao prints as the word
        // null.
        return Descricao + " " + Legislacao.Numero;
    }
}
