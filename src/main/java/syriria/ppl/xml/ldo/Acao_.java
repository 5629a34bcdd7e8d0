package syriria.ppl.xml.ldo;

/**
 * Ação da LDO. O leiaute a prevê (ExportarLDO registra o nome do elemento), mas as ações
 * priorizadas vão só na lista de programas.
 */
public class Acao_ {
}
