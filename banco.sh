#!/bin/bash
# Cria o banco Firebird do sistema a partir de src/main/resources/db/contabil.sql (tabelas e
# linhas iniciais). O Firebird 3 precisa estar no ar (localhost:3050); a senha do SYSDBA passa a
# ser a do acesso.ini (masterkey).
# Uso: ./banco.sh [--recriar] [ARQUIVO.fdb]   (padrão: /var/lib/firebird/3.0/data/contabil.fdb)
set -euo pipefail
cd "$(dirname "$0")"
RECRIAR=0
if [ "${1:-}" = "--recriar" ]; then RECRIAR=1; shift; fi
DB=${1:-/var/lib/firebird/3.0/data/contabil.fdb}
SENHA=masterkey
SENHAS=/etc/firebird/3.0/SYSDBA.password
ISC_PASSWORD=$SENHA
[ -f $SENHAS ] && . $SENHAS
if [ "$ISC_PASSWORD" != "$SENHA" ]; then
  T=/var/lib/firebird/3.0/data/tmp_senha.fdb
  rm -f $T
  printf "CREATE DATABASE 'localhost:%s' USER 'SYSDBA' PASSWORD '%s';\nALTER USER SYSDBA PASSWORD '%s';\nCOMMIT;\nDROP DATABASE;\n" \
    "$T" "$ISC_PASSWORD" "$SENHA" | isql-fb -q
  sed -i "s/^ISC_PASSWORD=.*/ISC_PASSWORD=\"$SENHA\"/" $SENHAS
fi
if [ -f "$DB" ]; then
  if [ $RECRIAR = 1 ]; then rm -f "$DB"; else echo "$DB já existe (use --recriar)"; exit 1; fi
fi
printf "CREATE DATABASE 'localhost:%s' USER 'SYSDBA' PASSWORD '%s' PAGE_SIZE 16384 DEFAULT CHARACTER SET UTF8;\n" \
  "$DB" "$SENHA" | isql-fb -q
isql-fb -q -bail -user SYSDBA -password "$SENHA" "localhost:$DB" -i src/main/resources/db/contabil.sql
echo "Banco criado: $DB"
