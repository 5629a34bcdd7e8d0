package eddydata.modelo.tabela;

/** Estado de uma grade editável: navegando, inserindo ou alterando uma linha. */
public enum StatusTabela {
    NAVEGACAO, INSERCAO, ALTERACAO
}
