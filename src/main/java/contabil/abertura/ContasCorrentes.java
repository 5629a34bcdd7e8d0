package contabil.abertura;

import java.util.HashMap;

/**
 * Lookup table from a 9-digit plan code, held as an int, to the Elemento whose flags apply to that
 * code. All state is static and built at most once per class load.
 */
public class ContasCorrentes
{
    /**
     * Stays null until the first getElementoCorrente call triggers iniciar. Each key is a parsed
     * code, and each value is an Elemento instance shared by every code in its group.
     */
    private static HashMap< Integer, Elemento> mapa=null;
    /**
     * Builds the table group by group. Each "e = new Elemento()" starts a group and sets its
     * flags. Every code put after that points at the same instance, until the next new Elemento.
     * Order matters because HashMap.put replaces an existing key, so a code that appears in two
     * groups keeps the flags of the later group.
     */
    private static void iniciar()
    {
        mapa =new HashMap<Integer,Elemento>();
        // This single instance backs every code put up to line 33. Changing a field on an Elemento
        // returned by getElementoCorrente changes the answer for all codes that share it.
        Elemento e= new Elemento();
        e.recurso=true;
        e.aplicacao=true;
        // 111111900, 111113000 and 111115001 to 111115099 are put again in the next group. After
        // iniciar they carry only conta, without recurso or aplicacao. 111110100 and the remaining
        // codes here are not repeated, so they keep recurso and aplicacao.
        mapa.put(111110100, e); //Conta única do Tesouro
        mapa.put(111111900, e); //Equivalentes de Caixa em Moeda Estrangeira
        mapa.put(111113000, e); //Banco Central
        mapa.put(111115001, e); // Contas Correntes Bancárias
        mapa.put(111115002, e); // Contas Correntes Bancárias
        mapa.put(111115003, e); // Contas Correntes Bancárias
        mapa.put(111115004, e); // Contas Correntes Bancárias
        mapa.put(111115099, e); // Contas Correntes Bancárias
        mapa.put(113811400, e); //Educação Básica
        mapa.put(113812500, e); //Outros - Repasses a realizar
        mapa.put(821110000, e);
        mapa.put(821120000, e);
        mapa.put(821130000, e);
        mapa.put(821140000, e);
        mapa.put(892110000, e);
        mapa.put(892120000, e);
        mapa.put(892210000, e);
        mapa.put(892220000, e);
        // New instance with only conta set. These puts run after the first group, so for any
        // repeated code they replace the earlier entry.
        e= new Elemento();
        e.conta=true;
        mapa.put(111110200, e); //Contas Vinculadas da Administração Direta
        mapa.put(111110402, e); //Contas Vinculadas da Administração Indireta
        // These codes already exist in the first group; this later put is the one that stays.
        mapa.put(111111900, e);
        mapa.put(111113000, e);
        mapa.put(111115001, e); // Contas Correntes Bancárias
        mapa.put(111115002, e); // Contas Correntes Bancárias
        mapa.put(111115003, e); // Contas Correntes Bancárias
        mapa.put(111115004, e); // Contas Correntes Bancárias
        mapa.put(111115099, e); // Contas Correntes Bancárias
        // This fornecedor and contrato group runs through line 431 and is the largest in the
        // table. A code missing here and everywhere else returns null from the lookup.
        e= new Elemento();
        e.fornecedor=true;
        e.contrato=true;
        mapa.put(112110101, e); // Ad.Dir., A...
        mapa.put(112110102, e); // Entidades Vinc. a Adm. Direta Executivo
        mapa.put(112110190, e); // Outros Créditos a Receber Aduaneiros
        mapa.put(112410000, e); // Empréstimos 
        mapa.put(112530000, e); // Créditos por Cobrança Administrativa
        mapa.put(112540000, e); // Créditos por Cobrança Administrativa
        mapa.put(112550000, e); // Créditos por Cobrança Administrativa
        mapa.put(112610100, e); // Acrs.Cr. Trib., Contrib.
        mapa.put(112610200, e); // Acrs.Cr.Contrib., Contrib.
        mapa.put(112610300, e); // Acrs.Cr. Trib., Contrib.
        mapa.put(112630100, e); // Acrs.Cr.Trib., Contrib.
        mapa.put(112630200, e); // Acrs.Cr. Contrib., Contrib."
        mapa.put(112630300, e); // Acrs.Cr. Trib., Contrib."
        mapa.put(113110101, e); // Aluguéis
        mapa.put(113110102, e); // Aluguéis
        mapa.put(113110103, e); // Aluguéis
        mapa.put(113110104, e); // Aluguéis
        mapa.put(113110105, e); // Aluguéis
        mapa.put(113110106, e); // Aluguéis
        mapa.put(113110199, e); // Aluguéis
        mapa.put(113110200, e); // Foros e Laudêmios
        mapa.put(113119900, e); // Aluguéis
        mapa.put(113210100, e); // Multas Trib.Impostos
        mapa.put(113210200, e); // Multas Trib.Taxas
        mapa.put(113210300, e); // Multas Trib.Contrib
        mapa.put(113210400, e); // Multas de Origem
        mapa.put(113210500, e); // Multas de Origem
        mapa.put(113210600, e); // Multas de Origem
        mapa.put(113210700, e); // Multas de Origem
        mapa.put(113210800, e); // Multas de Origem
        mapa.put(113210900, e); // Multas de Origem
        mapa.put(113211000, e); // Multas de Origem
        mapa.put(113211100, e); // Multas de Origem
        mapa.put(113211200, e); // Multas de Origem
        mapa.put(113211300, e); // Multas de Origem
        mapa.put(113211400, e); // Multas de Origem
        mapa.put(113219900, e); // Multas de Origem
        mapa.put(113310000, e); // Indenizações, Rest.Cr
        mapa.put(113410100, e); // Compensações Financ
        mapa.put(113410200, e); // Compensações Financ
        mapa.put(113410300, e); // Compensações Financ
        mapa.put(113410400, e); // Compensações Financ
        mapa.put(113410500, e); // Compensações Financ
        mapa.put(113410600, e); // Compensações Financ
        mapa.put(113410700, e); // Compensações Financ
        mapa.put(113419900, e);
        mapa.put(113510100, e); // Multas Adm.Acrs
        mapa.put(113510200, e); // Multas Adm.Acrs
        mapa.put(113510300, e); // Multas Adm.Acrs
        mapa.put(113519900, e); // Multas Adm.Acrs
        mapa.put(113610100, e); // Outros Créd.
        mapa.put(113610200, e); // Outros Créd.
        mapa.put(113610300, e); // Outros Créd.
        mapa.put(113810100, e); // Créd. Rest.SUS
        mapa.put(113810200, e); // Créd. Rest. SUS
        mapa.put(113811000, e); // Invest.Fixo
        mapa.put(113811100, e); // Coop.Técnica
        mapa.put(113811200, e); // Coop.Técnica
        mapa.put(113811300, e); // Coop.Técnica
        mapa.put(113811500, e); // Prog.Saúde
        mapa.put(113811600, e); // Prog.Saúde
        mapa.put(113811700, e); // Prog.Saúde
        mapa.put(113811800, e); // Saúde M. Urbana
        mapa.put(113811900, e); // Saúde Fund. Esp
        mapa.put(113812001, e); // Social, Convênios
        mapa.put(113812002, e); // Social, Convênios
        mapa.put(113812300, e); // Social,Equipamento
        mapa.put(113812400, e); // Educação Básica
        mapa.put(113819900, e);
        mapa.put(114110100, e); // Letras Financeiras
        mapa.put(114110200, e); // Títulos CFT
        mapa.put(114110500, e); // Depósitos
        mapa.put(114110800, e); // Depósitos Judiciais
        mapa.put(115710000, e); // Créditos a receber a Curto Prazo Independentes de Execução Orçamentária
        mapa.put(119110000, e); // Valores de Exercícios Anteriores a So Pagar
        mapa.put(119210000, e); // Previdenciários
        mapa.put(119310000, e); // Retenções de Tributos a Recolher e a Repassar
        mapa.put(119410000, e); // Consignações a Repassar
        mapa.put(119510000, e); // Independentes de Execução Orçamentária
        mapa.put(119610000, e); // Indenizandas
        mapa.put(119710000, e); // Outros
        mapa.put(121110101, e); // Contrb. Trab.                                                                             
        mapa.put(121110302, e); // Contrb. Trab.
        mapa.put(121110501, e); // Contrb. Trab.
        mapa.put(121110503, e); // Contrb. Trab.
        mapa.put(121110599, e); // Contrb. Trab.
        mapa.put(121120501, e); // Contrb. Servidor Público
        mapa.put(121120503, e); // Contrb. Servidor Público
        mapa.put(121120599, e); // Contrb. Servidor Público
        mapa.put(121130501, e); // Contrb. Outros Cols. Pendentes
        mapa.put(121130503, e); // Contrb. Outros Cols. Pendentes
        mapa.put(121130599, e); // Contrb. Outros Cols. Pendentes
        mapa.put(121140500, e); // Diversos Pendentes
        mapa.put(121150500, e); // Diversos Pendentes
        mapa.put(121210100, e); // Serv. Públicos
        mapa.put(121210401, e); // INSS
        mapa.put(121210402, e); // INSS
        mapa.put(121210410, e); // INSS
        mapa.put(121210499, e); // INSS
        mapa.put(121210500, e); // INSS
        mapa.put(121210601, e); // INSS
        mapa.put(121210602, e); // INSS
        mapa.put(121210699, e); // INSS
        mapa.put(121210700, e); // Outras Exigibilidades
        mapa.put(121219801, e); // Outros Retidos
        mapa.put(121219802, e); // Outros Retidos
        mapa.put(121219803, e); // Outros Retidos
        mapa.put(121219805, e); // Outros Retidos
        mapa.put(121219806, e); // Outros Retidos
        mapa.put(121219807, e); // Outros Retidos
        mapa.put(121219899, e); // Outros Retidos
        mapa.put(121310103, e); // Pensionistas
        mapa.put(121910100, e);
        mapa.put(121910200, e);
        mapa.put(121910300, e);
        mapa.put(121910400, e);
        mapa.put(121910500, e);
        mapa.put(121910600, e);
        mapa.put(121910700, e);
        mapa.put(121919900, e);
        mapa.put(122110101, e); // Ad.Dir., A
        mapa.put(122110102, e); // Entidades Vinculadas a Administração Direta, Executivo
        mapa.put(122110103, e); // Entidades Vinculadas a Administração Direta, Legislativo
        mapa.put(122110104, e); // Entidades Vinculadas a Administração Direta, Judiciário
        mapa.put(122110105, e); // Entidades Vinculadas a Administração Direta, Entes Autônomos
        mapa.put(122110195, e); // Entidades Vinculadas a Administração Direta Empresas Controladas pelo Executivo
        mapa.put(122110196, e); // Entidades Vinculadas a Administração Direta Empresas Controladas pelo
        mapa.put(122110201, e); // Ad.Fundacional,A
        mapa.put(122110202, e); // Entidades Vinculadas a Ad. Fundacional, Executivo
        mapa.put(122110299, e); // Entidades Vinculadas a Ad. Fundacional
        mapa.put(122120101, e); // Ad.Dir., A
        mapa.put(122120102, e); // Entidades Vinculadas a Administração Direta Executivo
        mapa.put(122120103, e); // Entidades Vinculadas a Administração Direta, Legislativo
        mapa.put(122120104, e); // Entidades Vinculadas a Administração Direta Judiciário
        mapa.put(122120105, e); // Entidades Vinculadas a Administração Direta, Entes Autônomos
        mapa.put(122120195, e); // Entidades Vinculadas a Administração Direta, Empresas Dependentes Públicas
        mapa.put(122120196, e); // Entidades Vinculadas a Administração Direta, Empresas
        mapa.put(122120199, e); // Adm.Ind.Nacional
        mapa.put(122120201, e); // Ad.Fundacional, A
        mapa.put(122120202, e); // Entidades Vinculadas a Ad.Fundacional, Executivo
        mapa.put(122120299, e); // Entidades Vinculadas a Ad.Fundacional
        mapa.put(122130100, e); // Estados, A
        mapa.put(122130101, e); // Entidades Vinc.
        mapa.put(122130102, e); // Entidades Vinc.
        mapa.put(122130103, e); // Entidades Vinc.
        mapa.put(122130104, e); // Entidades Vinc.
        mapa.put(122130105, e); // Entidades Vinculadas
        mapa.put(122130195, e); // Entidades Vinc.
        mapa.put(122130196, e); // Entidades Vinc.
        mapa.put(122130199, e); // Estados, Ad.Indireta
        mapa.put(122130201, e); // Estados,Ad.Fundac
        mapa.put(122130202, e); // Ent.Vinc.Ad.Fundac
        mapa.put(122130299, e);
        mapa.put(122140100, e); // Municípios , A
        mapa.put(122140200, e);
        mapa.put(122150100, e);
        mapa.put(122150200, e);
        mapa.put(211110106, e);
        mapa.put(211440000, e);
        mapa.put(211450000, e);
        mapa.put(212110101, e);
        mapa.put(212110102, e);
        mapa.put(212110103, e);
        mapa.put(212110201, e);
        mapa.put(212110202, e);
        mapa.put(212110203, e);
        mapa.put(212130101, e);
        mapa.put(212130102, e);
        mapa.put(212130103, e);
        mapa.put(212130201, e);
        mapa.put(212130202, e);
        mapa.put(212130203, e);
        mapa.put(212140000, e);
        mapa.put(212140101, e);
        mapa.put(212140102, e);
        mapa.put(212140103, e);
        mapa.put(212140201, e);
        mapa.put(212140202, e);
        mapa.put(212140203, e);
        mapa.put(212150000, e);
        mapa.put(212150101, e);
        mapa.put(212150102, e);
        mapa.put(212150103, e);
        mapa.put(212150201, e);
        mapa.put(212150202, e);
        mapa.put(212150203, e);
        mapa.put(212210101, e);
        mapa.put(212210102, e);
        mapa.put(212210103, e);
        mapa.put(212210201, e);
        mapa.put(212210202, e);
        mapa.put(212210203, e);
        mapa.put(212310100, e);
        mapa.put(212310200, e);
        mapa.put(212310300, e);
        mapa.put(212330100, e);
        mapa.put(212330200, e);
        mapa.put(212330300, e);
        mapa.put(212340000, e);
        mapa.put(212340100, e);
        mapa.put(212340200, e);
        mapa.put(212340300, e);
        mapa.put(212350100, e);
        mapa.put(212350200, e);
        mapa.put(212350300, e);
        mapa.put(212410100, e);
        mapa.put(212410200, e);
        mapa.put(212410300, e);
        mapa.put(212510100, e);
        mapa.put(212510200, e);
        mapa.put(212510300, e);
        mapa.put(212530100, e);
        mapa.put(212530200, e);
        mapa.put(212530300, e);
        mapa.put(212540100, e);
        mapa.put(212540200, e);
        mapa.put(212540300, e);
        mapa.put(212550100, e);
        mapa.put(212550200, e);
        mapa.put(212550300, e);
        mapa.put(212610100, e);
        mapa.put(212610200, e);
        mapa.put(212610300, e);
        mapa.put(213110101, e);
        mapa.put(213110102, e);
        // 213110200 is put again in an empenho-only group near the end, and that later put decides
        // its flags.
        mapa.put(213110200, e);
        mapa.put(213110501, e);
        mapa.put(213110502, e);
        mapa.put(213110503, e);
        mapa.put(213210101, e);
        mapa.put(213210102, e);
        mapa.put(213210200, e);
        mapa.put(218810199, e);
        mapa.put(218810200, e);
        mapa.put(218810301, e);
        mapa.put(218810302, e);
        mapa.put(218810401, e);
        mapa.put(218810402, e);
        mapa.put(218810406, e);
        mapa.put(218810499, e);
        mapa.put(218819900, e);
        mapa.put(218910200, e);
        mapa.put(218910300, e);
        mapa.put(218910401, e);
        mapa.put(218910402, e);
        mapa.put(218910499, e);
        mapa.put(218910501, e);
        mapa.put(218910502, e);
        mapa.put(218910701, e);
        mapa.put(218910702, e);
        mapa.put(218910801, e);
        mapa.put(218910802, e);
        mapa.put(218910900, e);
        mapa.put(218911000, e);
        mapa.put(218911101, e);
        mapa.put(218911102, e);
        mapa.put(218919901, e);
        mapa.put(218919902, e);
        // 218919903 is put again in the empenho-only group near the end, so it ends with empenho
        // only, not fornecedor and contrato.
        mapa.put(218919903, e);
        mapa.put(218920101, e);
        mapa.put(218920102, e);
        mapa.put(218920200, e);
        mapa.put(218920301, e);
        mapa.put(218920302, e);
        mapa.put(218920501, e);
        mapa.put(218920502, e);
        mapa.put(218920600, e);
        mapa.put(218929901, e);
        mapa.put(218929902, e);
        mapa.put(221410101, e); // RREO.ANEXO 2
        mapa.put(221410201, e); // RREO.ANEXO 2
        mapa.put(221410300, e); // RREO.ANEXO 2
        mapa.put(221419800, e); // RREO.ANEXO 2
        mapa.put(221420101, e); // RREO.ANEXO 2
        mapa.put(221420201, e); // RREO.ANEXO 2
        mapa.put(221429800, e); // RREO.ANEXO 2
        mapa.put(221430101, e); // RREO.ANEXO 2
        mapa.put(221430201, e); // RREO.ANEXO 2
        mapa.put(221430300, e); // RREO.ANEXO 2
        mapa.put(221439800, e); // RREO.ANEXO 2
        mapa.put(221439900, e); // RREO.ANEXO 2
        mapa.put(221440000, e); // RREO.ANEXO 2
        mapa.put(221450000, e); // RREO.ANEXO 2
        mapa.put(222110101, e);//222110000    // Ordinárias do Livro 2
        mapa.put(222110102, e);//222110000   //  Ordinárias Não Autorizadas
        mapa.put(222110199, e);//222110000   //  Ordinárias Não Autorizadas
        mapa.put(222110200, e);//222110000   //  Em Conta Capital
        mapa.put(222130101, e);//222130000   //  Ordinárias do Livro 2
        mapa.put(222130103, e);//222130000   //  Ordinárias Não Autorizadas
        mapa.put(222130199, e);//222130000   //  Ordinárias Não Autorizadas
        mapa.put(222130200, e);//222130000   //  Em Conta Capital
        mapa.put(222140101, e);//222140000   //  Ordinárias do Livro 2
        mapa.put(222140103, e);//222140000   //  Ordinárias Não Autorizadas
        mapa.put(222140199, e);//222140000   //  Ordinárias Não Autorizadas
        mapa.put(222140200, e);//222140000   //  Em Conta Capital
        mapa.put(222150101, e);//222150000   //  Ordinárias do Livro 2
        mapa.put(222150103, e);//222150000   //  Ordinárias Não Autorizadas
        mapa.put(222150199, e);//222150000   //  Ordinárias Não Autorizadas
        mapa.put(222150200, e);//222150000   //  Em Conta Capital
        mapa.put(222210100, e);//222210000
        mapa.put(222210200, e);//222210000
        mapa.put(222310100, e);//222310000
        mapa.put(222310200, e);//222310000
        mapa.put(222330100, e);//222330000
        mapa.put(222330200, e);//222330000
        mapa.put(222330300, e);//222330000
        mapa.put(222340100, e);//222340000
        mapa.put(222340200, e);//222340000
        mapa.put(222340300, e);//222340000
        mapa.put(222350000, e);//222350000
        mapa.put(222410100, e);//222410000
        mapa.put(222510100, e);//222510000
        mapa.put(222510200, e);//222510000
        mapa.put(222530100, e);//222510000
        mapa.put(222530200, e);//222510000
        mapa.put(222540100, e);//222540000
        mapa.put(222540200, e);//222540000
        mapa.put(222550000, e);//222550000
        mapa.put(222610100, e);//222610000
        mapa.put(222610200, e);//222610000
        mapa.put(222810000, e);//222810000
        mapa.put(222830000, e);//222830000
        mapa.put(222840000, e);//222840000
        mapa.put(222850000, e);//222850000
        mapa.put(222910000, e);//222910000
        mapa.put(223110100, e);//223110000
        mapa.put(223110200, e);//223110000
        mapa.put(223210100, e);//223210000
        mapa.put(223210200, e);//223210000
        mapa.put(228910201, e); 
        mapa.put(228910202, e); 
        mapa.put(228910300, e);
        mapa.put(228919905, e);
        mapa.put(811100101, e); // 811110100 Acolhimento em Programa Espaço Família
        mapa.put(811100102, e); // 811110100
        mapa.put(811100201, e); // 811110200
        mapa.put(811100202, e); // 811110200
        mapa.put(811100301, e); // 811110300 Acolhimento em Programa de Curta Permanência
        mapa.put(811100302, e); // 811110300
        mapa.put(811100401, e); // 811110400 Acolhimento em Programa de Família Acolhedora
        mapa.put(811100402, e); // 811110400
        mapa.put(811100501, e); // 811110500 Acolhimento em Programa de Cria de Atendimento Inicial
        mapa.put(811100502, e); // 811110500
        mapa.put(811100601, e); // 811110600 Acolhimento em Programa de Casa Lar
        mapa.put(811100602, e); // 811110600
        mapa.put(811100701, e); // 811110700 Serviço de Acolhimento em Programa de Moradia de Passagem
        mapa.put(811100702, e); // 811110700
        mapa.put(811100801, e); // 811110800 Acolhimento em Programa Abrigo Institucional para Crianças e Adolescentes
        mapa.put(811100802, e); // 811110800
        mapa.put(811200101, e); // 811200100 Acolescentes na Forma da Lei
        mapa.put(811200102, e); // 811200100
        mapa.put(811200201, e); // 811200200 Acolhidos em Instituições para Cumprimento de Medida Socioeducativa de Internação Provisória
        mapa.put(811200202, e); // 811200200
        mapa.put(812100101, e); // 812110100 Evasão do Serviço de Acolhimento para Crianças e Adolescentes
        mapa.put(812100102, e); // 812110100
        mapa.put(812100201, e); // 812110200 Reinserção Familiar de Crianças ou Adolescentes com violação de direitos
        mapa.put(812100202, e); // 812110200
        mapa.put(812100301, e); // 812110300 Reintegração Familiar de Pessoas Acolhidas em instituições para cumprimento de medida socioeducativa de internação
        mapa.put(812100302, e); // 812110300
        mapa.put(812100401, e); // 812110400 Reinserção em Família Extensa de acolhidos
        mapa.put(812100402, e); // 812110400
        mapa.put(812100501, e); // 812110500 Reintegração Familiar para fins de Adoção
        mapa.put(812100502, e); // 812110500
        mapa.put(812100601, e); // 812110600 Evasão do Serviço de Acolhimento Provisório para Adolescentes
        mapa.put(812100602, e); // 812110600
        mapa.put(812200101, e); // 812200100 Evasão de jovens adultos com Vínculos Enfraquecidos ou Rompidos
        mapa.put(812200102, e); // 812200100
        mapa.put(812200201, e); // 812200200 Evasão de Adolescentes Egressos de Medidas Judiciais
        mapa.put(812200202, e); // 812200200
        mapa.put(894220101, e); // Dpto do Tesouro 
        mapa.put(894220102, e); // 894220100 Dpto do Tesouro
        mapa.put(894220103, e); // 894220100 Dpto do Tesouro
        mapa.put(894220104, e); // 894220100 Dpto do Tesouro
        mapa.put(894220201, e); // 894220200 Dpto de Débito com o Pessoal
        mapa.put(894220202, e); // 894220200 Dpto de Débito com o Pessoal
        mapa.put(894220203, e); // 894220200 Dpto de Débito com o Pessoal
        mapa.put(894220204, e); // 894220200 Dpto de Débito com o Pessoal
        mapa.put(894220301, e); // 894220300 Dpto de Débito com a Previdencia
        mapa.put(894220302, e); // 894220300 Dpto de Débito com a Previdencia
        mapa.put(894220303, e); // 894220300 Dpto de Débito com a Previdencia
        mapa.put(894220304, e); // 894220300 Dpto de Débito com a Previdencia
        mapa.put(113810800, e); // Créditos Originárias de Saúde 
        mapa.put(113810900, e); // Créditos Originárias de Saúde
        mapa.put(112450101, e); //Credito Adiantamento 112450100
        mapa.put(811210101, e); //PSC 811210100
        // Only receita is set; this group runs through 832500000.
        e= new Elemento();
        e.receita=true;
        mapa.put(112510100, e);//112510000   //Empréstimos a TC
        mapa.put(112210000, e);//112210000   //Cr. Cedido - Curto Prazo
        mapa.put(112220000, e);//112220000   //Adiantamentos Concedidos
        mapa.put(112230000, e);//112230000   //Créditos alongados a Curto Prazo
        mapa.put(112240000, e);//112240000   //Empréstimos Concedidos a Curto Prazo
        mapa.put(112250000, e);//112250000   //Valores a Curto Prazo Independentes da Execução Orçamentária
        mapa.put(112310100, e);//112310000   //Dívida Ativa Tributária
        mapa.put(112310200, e);//112310000   //Dívida Ativa Tributária
        mapa.put(112320100, e);//112320000   //Dívida Ativa Não Tributária
        mapa.put(112320200, e);//112320000   //Dívida Ativa Não Tributária
        mapa.put(112330100, e);//112330000   //Multas Administrativas
        mapa.put(112330200, e);//112330000   //Multas Administrativas
        mapa.put(112340000, e);//112340000   //<832300000
        mapa.put(112350000, e);//112350000   //<832400000
        mapa.put(121110401, e);//121110400   // Contrb. Trab."
        mapa.put(121110200, e);//121110200   // Contrb. Servidor Público
        mapa.put(121110301, e);//121110301   // Contrb.p.n.
        mapa.put(121120200, e);//121120200   // Contrb. Servidor Público
        mapa.put(121120301, e);//121120301   // Outros Cols. Pendentes
        mapa.put(121130200, e);//121130200   // Outros Cols. Pendentes
        mapa.put(121130301, e);//121130301   // Outros Cols. Pendentes
        mapa.put(121140200, e);//121140200   // Diversos Pendentes
        mapa.put(121140300, e);//121140300   // Diversos Pendentes
        mapa.put(121150200, e);//121150200   // Diversos Pendentes
        mapa.put(121150300, e);//121150300   // Diversos Pendentes
        mapa.put(832300000, e);
        mapa.put(832400000, e);
        mapa.put(832500000, e);
        // receita, aplicacao and recurso together. The group started at line 478 sets the same
        // three flags on a different instance, so the two groups do not share changes.
        e= new Elemento();
        e.receita=true;
        e.aplicacao=true;
        e.recurso=true;
        mapa.put(621110000, e);//621110000  //Operações de Créditos Internas - Contratuais
        mapa.put(621120100, e);//621120100  //Operações de Créditos Internas - Mobiliárias
        mapa.put(621120200, e);//621120200  //Operações de Créditos Internas - Mobiliárias
        // convenio, fornecedor and dtpagto. The group at line 578 has fornecedor and convenio but
        // not dtpagto, so the 8946x0100 and 8946x0200 codes differ by dtpagto alone.
        e= new Elemento();
        e.convenio=true;
        e.fornecedor=true;
        e.dtpagto=true;
        mapa.put(894610200, e); //894610200 Convênio a Pagar Intragovernamental
        mapa.put(894620200, e); //894610200 Convênio a Pagar Intergovernamental
        // Only dtpagto is set, and 894110100 is the only code in this group.
        e= new Elemento();
        e.dtpagto=true;
        mapa.put(894110100, e); //894610200 Avais e Garantias a Pagar
        e= new Elemento();
        e.receita=true;
        e.aplicacao=true;
        e.recurso=true;
        mapa.put(521110000, e);//521110000  //Operações de Créditos Internas - Contratuais
        mapa.put(521120100, e);//521120100  //Operações de Créditos Internas - Mobiliárias
        mapa.put(521120200, e);//521120200  //Operações de Créditos Internas - Mobiliárias
        mapa.put(521210000, e);//521210000  //Operações de Créditos Externas - Contratuais
        mapa.put(521290000, e);//521290000  //Operações de Créditos Externas - Contratuais
        mapa.put(621200000, e);//621200000  //Operações de Créditos Externas - Contratuais
        mapa.put(621310000, e);//621310000  //Garantias e Contrg. com Risco Efetivo Interno
        mapa.put(621320000, e);//621320000  //Garantias e Contrg. com Risco Efetivo Interno
        mapa.put(621330000, e);//621330000  //Garantias e Contrg. com Risco Efetivo Interno
        mapa.put(621340000, e);//621340000  //Garantias e Contrg. com Risco Efetivo Interno
        // Only fichaDespesa. The instances started at lines 498, 539, 610 and 638 carry the same
        // single flag but are separate objects.
        e= new Elemento();
        e.fichaDespesa=true;
        mapa.put(522110000, e);//522110000  //Pessoal - Correntes
        mapa.put(622110000, e);//622110000  //Operações de Créditos Internas - Contratuais
        mapa.put(622120100, e);//622120100  //Operações de Créditos Internas - Mobiliárias
        mapa.put(622129900, e);//622120100  //Operações de Créditos Internas - Mobiliárias
        e= new Elemento();
        e.fichaDespesa=true;
        mapa.put(522120100, e); //522120000 Investimentos , BENS MÓVEIS - MATERIAL PERMANENTE
        mapa.put(522120201, e); //522120000 Investimentos , MÓVEIS - SOFTWARES
        mapa.put(522120202, e); //522120000 Investimentos , MÓVEIS - SOFTWARES
        mapa.put(522120203, e); //522120000 Investimentos , MÓVEIS - SOFTWARES
        mapa.put(522120301, e); //522120000 Investimentos , MÓVEIS - MARCAS , DIREITOS E PATENTES
        mapa.put(522120302, e); //522120000 Investimentos , MÓVEIS - MARCAS , DIREITOS E PATENTES
        mapa.put(522120303, e); //522120000 Investimentos , MÓVEIS - MARCAS , DIREITOS E PATENTES
        mapa.put(522130100, e); //522130000;"Investimentos INSTALAÇÕES"
        mapa.put(522130200, e); //522130000;"Investimentos DEMAIS OBRAS E INSTAIAÇÕES"
        mapa.put(522130300, e); //522130000;"Investimentos INSTALAÇÕES"
        mapa.put(522130400, e); //522130000;"Investimentos DEMAIS OBRAS E INSTAIAÇÕES"
        mapa.put(522130700, e); //522120100;"Investimentos OBRAS E INSTALAÇÕES"
        mapa.put(522190101, e); //;" Equipamentos e Material Permanente Hospitalar"
        mapa.put(522190109, e); //;" Equipamentos e Material Permanente Hospitalar"
        mapa.put(522190201, e); //;" Equipamentos e Material Permanente  de TI"
        mapa.put(522190209, e); //;" Equipamentos e Material Permanente de TI"
        mapa.put(522190301, e); //;" Equipamentos e Material Permanente de Segurança Pública"
        mapa.put(522190309, e); //;" Equipamentos e Material Permanente de Segurança Pública"
        mapa.put(522190400, e); //;" Equipamentos e Material Permanente para Manutenção da Maquina Administrativa'
        // fornecedor and empenho together; this group runs through 891220500.
        e= new Elemento();
        e.fornecedor=true;
        e.empenho=true;
        mapa.put(522910100, e); //522910100 - Dep. Fosset
        mapa.put(531100000, e); // 531100000 - Investimentos
        mapa.put(531200000, e); // 531200000 - Inversões Financeiras
        mapa.put(531700000, e); // 531700000 - Outros Investimentos
        mapa.put(532100000, e); // 532100000 - Investimentos
        mapa.put(532200000, e); // 532200000 - Inversões Financeiras
        mapa.put(532700000, e); // 532700000 - Inversões Financeiras
        mapa.put(891210200, e); // 891210200
        mapa.put(891210300, e); // 891210300
        mapa.put(891220200, e); // 891220200
        mapa.put(891220300, e); // 891220300
        mapa.put(891220400, e); // 891220400
        mapa.put(891220500, e); // 891220500
        // Each of these one-line groups gets its own instance, even when its flags match a
        // neighbour's. For example, 522910200 and 522910900 both have only fornecedor but do not
        // share an object.
        e=new Elemento();e.fornecedor=true;
        mapa.put(522910200,e);    // 522910200 - Restos a Pagar Não Processados a Pagar
        e=new Elemento();e.fornecedor=true;
        mapa.put(522910900,e);
        e= new Elemento();
        e.fichaDespesa=true;
        mapa.put(722110101, e); //sem elemento
        mapa.put(722110102, e); //sem elemento
        mapa.put(722110109, e); //sem elemento
        mapa.put(822110101, e); //sem elemento
        mapa.put(822110102, e); //sem elemento
        mapa.put(822110103, e); //sem elemento
        mapa.put(822110104, e); //sem elemento
        mapa.put(822120101, e); //sem elemento
        mapa.put(822120102, e); //sem elemento
        // From here to line 562, four separate fornecedor-only instances are created back to back.
        // Grouping across them is by instance, not by flag.
        e= new Elemento();e.fornecedor=true;
        mapa.put(631300000, e);
        mapa.put(891110000, e);
        e= new Elemento();e.fornecedor=true;
        mapa.put(631200000, e);
        e= new Elemento();e.fornecedor=true;
        mapa.put(195200100, e); // 19520100000 fornecedores internos curto prazo
        mapa.put(195200200, e); // 19520200000 fornecedores nacionais curto prazo
        mapa.put(293130102, e); // 29313010200 fornecedores internos longo prazo
        mapa.put(293130109, e); // 29313010900 fornecedores nacionais longo prazo
        e= new Elemento();e.fornecedor=true;
        mapa.put(631910000, e);
        mapa.put(631990000, e);
        mapa.put(632910100, e);
        mapa.put(632910200, e);
        mapa.put(632990000, e);
        // The three empenho-only instances started here and at lines 570 and 576 are distinct. A
        // code's group is the last new Elemento before its put.
        e=new Elemento();e.empenho=true;
        mapa.put(894310000, e);
        mapa.put(891210100, e);
        mapa.put(891220100, e);
        e=new Elemento();e.empenho=true;
        mapa.put(894320000, e);
        mapa.put(632100000, e);
        mapa.put(631100000, e);
        // 213110200 and 218919903 were put earlier in the fornecedor and contrato group; this
        // later put replaces them, so they end with empenho only.
        mapa.put(213110200, e);
        mapa.put(218919903, e);
        e=new Elemento();e.empenho=true;
        mapa.put(894330000, e);
        e=new Elemento();e.fornecedor=true;e.convenio=true;
        mapa.put(894610100, e);
        mapa.put(894620100, e);
        // fornecedor and contrato again, but on a new instance separate from the one started at
        // line 44.
        e= new Elemento();e.fornecedor=true;e.contrato=true;
        mapa.put(811300101, e);//811310100    // Aco em Modlidade de Repúblicas
        mapa.put(811300102, e);//811310100    // Aco em Modlidade de Repúblicas
        mapa.put(811300201, e);//811310200    // Aco em Modlidade Moradia Prov
        mapa.put(811300202, e);//811310200    // Aco em Modlidade Moradia Prov
        mapa.put(811300301, e);//811310300    // Aco em Modlidade Abrigo Inst
        mapa.put(811300302, e);//811310300    // Aco em Modlidade Abrigo Inst
        mapa.put(811300401, e);//811310400    // Aco em Modlidade ILPIC
        mapa.put(811300402, e);//811310400    // Aco em Modlidade ILPIC
        mapa.put(811300501, e);//811310500    // Aco em Situ de Rua
        mapa.put(811300502, e);//811310500    // Aco em Situ de Rua
        mapa.put(812300101, e);//812310100    //Evasão em Modlidade de Repúblicas
        mapa.put(812300102, e);//812310100    //Evasão em Modlidade de Repúblicas
        mapa.put(812300201, e);//812310200    //Evasão em Modlidade de Moradia Prov
        mapa.put(812300202, e);//812310200    //Evasão em Modlidade de Moradia Prov
        mapa.put(812300301, e);//812310300    //Evasão em Modlidade de Abrigo Inst
        mapa.put(812300302, e);//812310300    //Evasão em Modlidade de Abrigo Inst
        mapa.put(812300401, e);//812310400    //Evasão em Medidas Socioeducativas
        mapa.put(812300402, e);//812310400    //Evasão em Medidas Socioeducativas
        mapa.put(812300501, e);//812310500    //Evasão em Modlidade ILPI Idosos
        mapa.put(812300502, e);//812310500    //Evasão em Modlidade ILPI Idosos
        mapa.put(812300601, e);//812310600    //Evasão em Situ de Rua
        mapa.put(812300602, e);//812310600    //Evasão em Situ de Rua
        mapa.put(812300701, e);//812310700    //Evasão em Albergue
        mapa.put(812300702, e);//812310700    //Evasão em Albergue
        mapa.put(812309901, e);//812310700    //Evasão em Situ de rua decorrente de Migração, refúgio ou apátrida
        mapa.put(812309902, e);//812310700    //Evasão em Situ de rua decorrente de Migração, refúgio ou apátrida
        e= new Elemento();e.fornecedor=true;
        mapa.put(622120200,e);
        // The blank lines below do not end the group. The codes through 894520000 all share this
        // fichaDespesa instance, since no new Elemento is created before line 624.
        e= new Elemento();e.fichaDespesa=true;
        mapa.put(622130100,e);
        mapa.put(622130200,e);
        mapa.put(622130300,e);
        mapa.put(622130400,e);
        mapa.put(631700000,e);
        mapa.put(632700000,e);

        mapa.put(791110000, e); //Pró-social - Conta de controle
        mapa.put(791190000, e); //Pró-social - Conta de controle

        mapa.put(894510000,e); //Descent ao Social
        mapa.put(894520000,e);//Descent Intergovernamental ao Social

        e= new Elemento();e.fornecedor=true;
        mapa.put(622910100,e); //622910100 Delibrerar Por Sentença Judiciária
        mapa.put(622910200,e); //622910200 Delibrerar Por Sentença Judiciária

        e= new Elemento();e.fornecedor=true;
        mapa.put(622910300,e);
            // No flag is set on this instance, nor on the ones created at lines 643 and 646. Their
            // codes still return a non-null Elemento with whatever Elemento starts with, while an
            // unlisted code returns null.
            e=new Elemento();

        // These 3512x codes belong to the flagless instance created just above, not to the
        // fornecedor group at line 628.
        mapa.put(351120100,e); //351120100 Cota financeira aplicada
        mapa.put(351120207,e); //351120200 Cota financeira aplicada
        mapa.put(351120299,e); //351120200 Cota financeira aplicada
        mapa.put(351220100,e); //351220100 Cota financeira aplicada
        mapa.put(351220200,e); //351220200 Cota financeira aplicada
        mapa.put(351220300,e); //351220300 Cota financeira aplicada
        e= new Elemento();e.fichaDespesa=true;
        mapa.put(512170101,e); //512170100 Cota financeira concedida
        mapa.put(512170102,e); //512170100 Cota financeira concedida
        mapa.put(512170201,e); //512170200 Cota financeira concedida
        mapa.put(512170202,e); //512170200 Cota financeira concedida
        // Flagless instance holding only the two 4511201xx codes.
        e=new Elemento();
        mapa.put(451120100,e); //451120100 Cota financeira recebida
        mapa.put(451120299,e); //451120200 Cota financeira recebida
        // Flagless instance for the 7221102xx, 7221103xx and 8221102xx/8221103xx codes. This
        // differs from the 7221101xx and 8221101xx codes at line 539, which have fichaDespesa.
        e= new Elemento();
        mapa.put(722110201, e); //sem elemento
        mapa.put(722110202, e); //sem elemento
        mapa.put(722110209, e); //sem elemento
        mapa.put(722110301, e); //sem elemento
        mapa.put(722110302, e); //sem elemento
        mapa.put(722110309, e); //sem elemento
        mapa.put(822110201, e); //sem elemento
        mapa.put(822110202, e); //sem elemento
        mapa.put(822110301, e); //sem elemento
        mapa.put(822110302, e); //sem elemento
    }

    /**
     * Returns the Elemento for a plan code given as decimal text. Returns null when the text does
     * not parse as an int or the code is not in the table. Integer.parseInt accepts an optional
     * sign and leading zeros, so "0111110100" finds the same entry as "111110100". It rejects
     * spaces and anything past 2147483647, so an 11-digit form such as "19520100000" gives null;
     * callers must pass the 9-digit code.
     */
    public static Elemento getElementoCorrente(String id_plano)
    {
        // Builds the table on the first call; later calls reuse the same map and the same Elemento
        // instances.
        if(mapa==null) iniciar();
        int codigo;
        try
        {
             // A null id_plano also makes parseInt throw NumberFormatException, so it ends in the
             // catch below rather than escaping.
             codigo=Integer.parseInt(id_plano);
        }catch(NumberFormatException ex)
        {
            // Non-numeric, empty, null or out-of-range text is answered the same way as an unknown
            // code.
            return null;
        }
        // The returned Elemento is the shared instance stored in mapa, so callers that change its
        // fields affect every other code in the same group.
        return mapa.get(codigo);
    }
}
