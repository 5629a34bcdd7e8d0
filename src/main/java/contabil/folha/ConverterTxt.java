/*
 * Turns fixed-width text lines into Despesa records and resolves each one against the accounting
 * database through the EddyConnection. A line starting with '1' sets the current project,
 * function, subfunction, lotação and secretaria, and these apply to every '2' line after it. A '2'
 * line becomes a record, and its code field decides whether it is a retention (E or O) or a budget
 * expense. Lookups of ficha, subelemento, fornecedor and contrato fill display texts and set the
 * problem flag when something is missing. Every query filters on Global.Orgao.id and
 * Global.exercicio, so both must be set before converter runs.
 */
package contabil.folha;

import componente.EddyConnection;
import componente.Util;

import comum.Funcao;

import contabil.Global;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ConverterTxt {

    /**
     * One candidate row from getId_ficha's query; gasto_fixo is true only when the column reads
     * exactly "S".
     */
    private static class Ficha {

        int id_ficha;
        boolean gasto_fixo;
    }

    // Retorna -1 se nenhuma ficha for encontrada e -3 se houver várias sem gasto fixo
    private static int getId_ficha(EddyConnection c, String id_projeto, String id_funcao, String id_lotacao, String id_subfuncao, String id_despesa) throws SQLException {

        // The unit is the first two chars of the órgão id followed by the four-char lotação, so an
        // órgão starting "03" with lotação "0102" searches "030102". Only the first six chars of
        // the expense code are compared.
        String sql = new StringBuilder()
                .append("select ID_FICHA, GASTO_FIXO from CONTABIL_FICHA_DESPESA FD\n")
                .append("inner join CONTABIL_FUNCAO SF on SF.ID_REGFUNCAO = FD.ID_REGFUNCAO\n")
                .append("inner join CONTABIL_FUNCAO F on F.ID_REGFUNCAO = SF.ID_PARENTE\n")
                .append("inner join CONTABIL_DESPESA D on D.ID_REGDESPESA = FD.ID_REGDESPESA\n")
                .append("where FD.ID_PROJETO = ").append(Util.quotarStr(id_projeto)).append(" and F.ID_FUNCAO = ").append(Util.quotarStr(id_funcao)).append(" and ")
                .append("FD.ID_UNIDADE = ").append(Util.quotarStr(Global.Orgao.id.substring(0, 2) + id_lotacao)).append(" and SF.ID_FUNCAO = ").append(Util.quotarStr(id_subfuncao)).append(" and substring(D.ID_DESPESA from 1 for 6) = ").append(Util.quotarStr(id_despesa)).append(" and FD.ID_EXERCICIO = ").append(Global.exercicio).toString();

        ResultSet rs = c.createEddyStatement().executeQuery(sql);
        List<Ficha> fichas = new LinkedList<Ficha>();
        while (rs.next()) {
            Ficha f = new Ficha();
            f.id_ficha = rs.getInt(1);
            f.gasto_fixo = (Util.extrairStr(rs.getString(2)).equals("S"));
            fichas.add(f);
        }

        // The statement is closed before any return, so every exit path releases it.
        rs.getStatement().close();
        if (fichas.isEmpty()) {
            return -1;
        }
        if (fichas.size() == 1) {
            return fichas.get(0).id_ficha;
        }

        // With several matches, the first one marked gasto fixo in query order is returned.
        for (Ficha f : fichas) {
            if (f.gasto_fixo) {
                return f.id_ficha;
            }
        }

        return -3;
    }

    /**
     * Yields one record per '2' line, except zero-value lines and lines the user chooses to omit
     * at the due-date prompt, which are dropped.
     */
    static List<Despesa> converter(EddyConnection c,
            List<String> linhas) throws SQLException {

        // The header fields keep the values of the last '1' line across the '2' lines that follow,
        // and stay null if no '1' line came first.
        String id_projeto = null,
                id_funcao = null,
                id_subfuncao = null,
                id_lotacao = null,
                secretaria = null,
                strFicha = null,
                funcao = null,
                despDesp;
        // id_ficha carries over between lines, but both branches of each '2' line assign it before
        // it is read.
        int id_ficha = -1,
                linha = 0;

        List<Despesa> saida = new ArrayList<Despesa>();

        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");

        for (String s : linhas) {
            // Blank lines still count, so linha always matches the line's position in the input.
            linha++;
            if (s.trim().isEmpty()) {
                continue;
            }
            try {
                char op = s.charAt(0); // pega o primeiro caracter
                if (op == '1') { // controla se o registro é uma Ficha ou uma despesa
                    // Header layout: chars 1-4 project, 5-13 function code (2 function, 3
                    // subfunction, rest unused), 14-17 lotação, then the secretaria name.
                    id_projeto = s.substring(1, 5);
                    funcao = s.substring(5, 14);
                    id_funcao = funcao.substring(0, 2);
                    id_subfuncao = funcao.substring(2, 5);
                    id_lotacao = s.substring(14, 18);
                    secretaria = s.substring(18).trim();
                } else if (op == '2') {
                    Despesa d = new Despesa();
                    d.setLinha(linha);

                    String valor, cpf_cnpj, vencimento, documento, historico, modalidade, licitacao, processo, contrato;

                    // Chars 1-11 trimmed; an all-blank field makes charAt(0) throw, and the catch
                    // below records a problem.
                    String desp = s.substring(1, 12).trim();

                    // A line too short for its value field still yields a record, flagged and
                    // carrying only its line number.
                    try {
                        // Nas retenções (E ou O) o valor ocupa menos posições
                        if (desp.charAt(0) == 'E' || desp.charAt(0) == 'O') {
                            valor = s.substring(13, 25);
                        } else {
                            valor = s.substring(13, 28); // Se não for ER ou OR separa o valor normalmente
                        }
                    } catch (StringIndexOutOfBoundsException ex) {
                        d.setProblema(true);
                        saida.add(d);
                        continue;
                    }

                    // Retention values are three chars shorter, so CPF/CNPJ (14 chars) and the
                    // ddMMyyyy due date move from 28-41 and 42-49 to 25-38 and 39-46.
                    if (desp.charAt(0) == 'E' || desp.charAt(0) == 'O') {
                        cpf_cnpj = s.substring(25, 39);
                        vencimento = s.substring(39, 47);
                    } else {
                        cpf_cnpj = s.substring(28, 42);
                        vencimento = s.substring(42, 50);
                    }

                    // documento is the first 25 chars of the same field that holds historico
                    // (50-154).
                    documento = s.substring(50, 75).trim();
                    historico = s.substring(50, 155).trim();
                    modalidade = s.substring(155, 157);
                    licitacao = s.substring(157, 165);

                    if (s.length() >= 166 && s.length() <= 175) {
                        processo = s.substring(165);
                    } else {
                        if (s.length() >= 176) {
                            processo = s.substring(165, 175);
                        } else {
                            processo = null;
                        }
                    }

                    // For 'E' chars 7-8 are looked up as an extra ficha; for 'O' the text from 172
                    // is used; otherwise the text from 175, unless the text from 172 or from 175
                    // is "00000000".
                    if (desp.charAt(0) == 'E') {
                        contrato = s.substring(7, 9);
                        contrato = buscaIdContrato(c, contrato);
                    } else {
                        if (desp.charAt(0) == 'O') {
                            contrato = s.substring(172).trim();
                        } else {
                            if (s.substring(172).trim().equals("00000000") || s.substring(175).trim().equals("00000000")) {
                                contrato = null;
                            } else {
                                contrato = s.substring(175).trim();
                            }
                        }
                    }

                    // A contract absent for this órgão flags the record and replaces the number
                    // with a message holding the masked code.
                    if (contrato != null && !contrato.trim().isEmpty() && !contrato.equals("00000000")) {
                        String sql = "select count(1) from CONTABIL_CONTRATO where ID_CONTRATO = " + Util.quotarStr(contrato) + " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
                        ResultSet rs = c.createEddyStatement().executeQuery(sql);
                        rs.next();
                        if (rs.getInt(1) == 0) {
                            d.setProblema(true);
                            contrato = "Contrato não encontrado: " + Util.mascarar("####/####-########", contrato);
                        }
                        rs.getStatement().close();
                    }

                    Date dt_venc;
                    try {
                        dt_venc = sdf.parse(vencimento);
                    } catch (ParseException ex) {
                        dt_venc = null;
                    }

                    // new Long(cpf_cnpj) throws on non-digits; the outer catch then adds a flagged
                    // record for the line.
                    Integer id_fornecedor = buscarFornecedor(c, cpf_cnpj);
                    if (id_fornecedor == null) {
                        d.setProblema(true);
                    }

                    d.setVl(Util.parseBrStrToDouble(valor.trim()));
                    d.setId_fornecedor(id_fornecedor);
                    d.setVencimento(dt_venc);

                    // A positive answer omits this line. A negative one carries on with this line.
                    if (Funcao.diferencaEntreDatas(new Date(), dt_venc) > 40) {
                        if (Util.confirmado("Data do vencimento maior de 40 dias. \n Linha: " + d.getLinha() + ". " + "Deseja omitir este lançamento?")) {
                            continue;
                        }
                    }

                    d.setDespesa_documento(documento);
                    d.setHistorico(historico);
                    // A non-numeric modalidade throws into the outer catch.
                    d.setModalidade(Integer.parseInt(modalidade));
                    d.setLicitacao(licitacao);
                    d.setProcesso(processo);
                    d.setContrato(contrato);

                    // A null id gives the not-found text; an id with no FORNECEDOR row returns
                    // null, which setFornecedor turns into the not-found text and a flag.
                    d.setFornecedor(buscarFornecedor(c, d.getId_fornecedor()));

                    // Zero-value lines are dropped only after the lookups and any due-date prompt
                    // have run.
                    if (d.getVl() == 0) {
                        continue;
                    }

                    if (desp.charAt(0) == 'E' || desp.charAt(0) == 'O') {
                        // Chars 1-8: the first is the type and the rest the retention ficha, so
                        // "E123" gives type 'E', ficha 123 and "123 - Retenção extra".
                        desp = s.substring(1, 9).trim();
                        d.setId_ficha_retencao(new Integer(desp.substring(1)));
                        d.setTipo_retencao(desp.charAt(0));
                        d.setSubelemento(d.getId_ficha_retencao() + (d.getTipo_retencao() == 'E' ? " - Retenção extra" : " - Retenção orçamentária"));
                        d.setFicha("Retenção");
                        // -2 marks a retention so that the ficha query below is skipped.
                        id_ficha = -2;
                    } else {
                        d.setEmpenho(true);

                        despDesp = desp.substring(0, 6);
                        strFicha = "Despesa: " + despDesp + " Projeto: " + id_projeto + " Funcao: " + id_funcao + "." + id_subfuncao + " Unidade: " + id_lotacao + " " + secretaria;

                        try {
                            id_ficha = getId_ficha(c, id_projeto, id_funcao, id_lotacao, id_subfuncao, despDesp);
                        } catch (StringIndexOutOfBoundsException ex) {
                            ex.printStackTrace();
                            id_ficha = -1;
                        }

                        String sql;
                        // The full expense code is matched at NIVEL 5 before 2013 and NIVEL 6 from
                        // 2013 on.
                        if (Global.exercicio < 2013) {
                            sql = "select ID_REGDESPESA, NOME, ID_DESPESA from CONTABIL_DESPESA where ID_EXERCICIO = " + Global.exercicio + " and ID_DESPESA = " + Util.quotarStr(desp) + " and NIVEL = 5";
                        } else {
                            sql = "select ID_REGDESPESA, NOME, ID_DESPESA from CONTABIL_DESPESA where ID_EXERCICIO = " + Global.exercicio + " and ID_DESPESA = " + Util.quotarStr(desp) + " and NIVEL = 6";
                        }

                        ResultSet rs_ = c.createEddyStatement().executeQuery(sql);
                        int id_subelemento;
                        if (rs_.next()) {
                            id_subelemento = rs_.getInt(1);
                            d.setDespesa_subelemento(rs_.getString(3));
                        } else {
                            id_subelemento = -1;
                            d.setProblema(true);
                        }

                        // rs_.getString(2) is read only when a row was found, because the
                        // conditional evaluates just one branch.
                        d.setSubelemento(id_subelemento == -1 ? "Sub-elemento não encontrado: " + desp : desp + " - " + rs_.getString(2));
                        if (id_subelemento == -1) {
                            System.out.println();
                        }
                        rs_.getStatement().close();

                        d.setId_subelemento(id_subelemento);
                    }

                    // -1 means no ficha, -3 several fichas none of them gasto fixo, -2 a
                    // retention; any other value is a ficha id.
                    if (id_ficha == -1) {
                        d.setFicha("Ficha inexistente. " + strFicha);
                        d.setProblema(true);
                    } else if (id_ficha == -3) {
                        d.setFicha("Ficha com mesma codificação sem gasto fixo selecionado. " + strFicha);
                        d.setProblema(true);
                    } else if (id_ficha != -2) {
                        String sql = new StringBuilder().append("select D.ID_DESPESA, D.NOME from CONTABIL_FICHA_DESPESA FD\n").append("inner join CONTABIL_DESPESA D on D.ID_REGDESPESA = FD.ID_REGDESPESA\n").append("where FD.ID_FICHA = ").append(id_ficha).append(" and FD.ID_ORGAO = ").append(Util.quotarStr(Global.Orgao.id)).append(" and FD.ID_EXERCICIO = ").append(Global.exercicio).toString();
                        ResultSet rs = c.createEddyStatement().executeQuery(sql);
                        rs.next();
                        // With no row, getString throws and the record is flagged as having no
                        // ficha.
                        try {
                            d.setFicha(rs.getString(1) + " - " + rs.getString(2) + " - " + strFicha);
                        } catch (SQLException ex) {
                            ex.printStackTrace();
                            d.setFicha("Ficha inexistente. " + strFicha);
                            d.setProblema(true);
                        } finally {
                            rs.getStatement().close();
                        }
                    }
                    d.setId_ficha(id_ficha);
                    // For retentions desp now holds the shortened chars 1-8 code.
                    d.setTipoFicha(desp);
                    saida.add(d);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Despesa d = new Despesa();
                d.setLinha(linha);
                d.setProblema(true);
                saida.add(d);
             
            }
        }
        return saida;
    }

    /**
     * Returns "id - name", null when the id has no row for this órgão, or the not-found text for a
     * null id.
     */
    private static String buscarFornecedor(EddyConnection c, Integer id_fornecedor) throws SQLException {
        if (id_fornecedor == null) {
            return "Fornecedor não encontrado";
        }

        String sql = "select NOME from FORNECEDOR where ID_FORNECEDOR = " + id_fornecedor + " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet rs = c.createEddyStatement().executeQuery(sql);
        String saida;
        if (rs.next()) {
            saida = id_fornecedor + " - " + rs.getString(1);
        } else {
            saida = null;
        }
        rs.getStatement().close();


        return saida;
    }

    private static Integer buscarFornecedor(EddyConnection c, String cpf_cnpj) throws SQLException {
        // Both sides are compared as numbers, so leading zeros are ignored: "00012345678901"
        // matches a stored 12345678901.
        String sql = "select ID_FORNECEDOR from FORNECEDOR where cast(CPF_CNPJ as double precision) = " + new Long(cpf_cnpj) + " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet rs = c.createEddyStatement().executeQuery(sql, false);
        try {
            if (rs.next()) {
                return rs.getInt(1);
            } else {
                return null;
            }
        } finally {
            rs.getStatement().close();
        }
    }

    /**
     * An SQL error is reported through Util.erro and gives null, as do a missing row, "0" or
     * blank, so the caller then skips the contract check.
     */
    private static String buscaIdContrato(EddyConnection c, String idFicha) {
        String retorno = null;
        try {
            String sql = "select ID_CONTRATO\nfrom CONTABIL_FICHA_EXTRA where  \nTIPO_FICHA = 'E' and ID_EXTRA = " + Util.quotarStr(idFicha) + " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\nand ID_EXERCICIO = " + Global.exercicio;
            ResultSet qry = c.createEddyStatement().executeQuery(sql);
            try {
                if (qry.next()) {
                    retorno = Util.extrairStr(qry.getString(1));
                }
            } finally {
                qry.getStatement().close();
            }

        } catch (SQLException ex) {
            Util.erro("Erro ao buscar contrato: ", ex);
        }
        return retorno == null || retorno.equals("0") || retorno.trim().isEmpty() ? null : retorno;
    }
}
