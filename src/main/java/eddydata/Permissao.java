package eddydata;

import java.awt.Component;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Árvore das permissões do sistema: um item por menu ou item de menu com nome, identificado pelo
 * caminho (os nomes desde o menu do topo, separados por ", ", ex. "MOVIMENTO, EMPENHO, SUB_EMPENHO"),
 * com as ações que o perfil pode receber ('S' = acesso; outras, como 'C' = consulta, derivam dela)
 * e os componentes da tela que ele governa.
 */
public class Permissao {

    /** Ação de um item; pai é a ação de que ela deriva (null na ação de acesso). */
    public static class Acao {

        private final char codigo;
        private final String nome;
        private final Acao pai;

        public Acao(char codigo, String nome, Acao pai) {
            this.codigo = codigo;
            this.nome = nome;
            this.pai = pai;
        }

        public char getCodigo() {
            return codigo;
        }

        public String getNome() {
            return nome;
        }

        public Acao getPai() {
            return pai;
        }
    }

    public static class Item {

        private final String caminho;
        private final String texto;
        private final Item pai;
        private final List<Item> filhos = new ArrayList<Item>();
        private final Map<Character, Acao> acoes = new LinkedHashMap<Character, Acao>();
        private final List<Component> componentes = new ArrayList<Component>();

        Item(String caminho, String texto, Item pai) {
            this.caminho = caminho;
            this.texto = texto;
            this.pai = pai;
            addAcao('S', "Acesso", null);
        }

        public void addAcao(char codigo, String nome, Acao pai) {
            acoes.put(codigo, new Acao(codigo, nome, pai));
        }

        public Acao getAcao(char codigo) {
            return acoes.get(codigo);
        }

        public List<Acao> getAcoes() {
            return new ArrayList<Acao>(acoes.values());
        }

        public String getCaminho() {
            return caminho;
        }

        public String getTexto() {
            return texto;
        }

        /** Nível na árvore: 0 nos menus do topo. */
        public int getNivel() {
            return pai == null ? 0 : pai.getNivel() + 1;
        }

        public List<Item> getFilhos() {
            return filhos;
        }

        public List<Component> getComponentes() {
            return componentes;
        }
    }

    private final Map<String, Item> itens = new LinkedHashMap<String, Item>();

    public Item getItem(String caminho) {
        return itens.get(caminho);
    }

    /** Todos os itens, na ordem da árvore. */
    public List<Item> getItens() {
        return new ArrayList<Item>(itens.values());
    }

    /** O item de nome dado sob pai (null = topo); se já existe (nome repetido), o mesmo. */
    Item addItem(Item pai, String nome, String texto) {
        String caminho = pai == null ? nome : pai.caminho + ", " + nome;
        Item item = itens.get(caminho);
        if (item == null) {
            item = new Item(caminho, texto, pai);
            itens.put(caminho, item);
            if (pai != null) {
                pai.filhos.add(item);
            }
        }
        return item;
    }
}
