#!/usr/bin/env bash
# Starts the servers the app talks to, on this machine only: PostgreSQL with the role and database
# of parse-server, parse-server (the Parse backend) and notice-server.js (the stand-in for the PHP
# notice server). Waits until both answer. Servers that already answer are left running.
set -euo pipefail
cd "$(dirname "$0")"

PARSE_PORT=${PARSE_PORT:-1337}
NOTICE_PORT=${NOTICE_PORT:-8089}
PARSE_APP_ID=${PARSE_APP_ID:-sggsnotice}
PARSE_CLIENT_KEY=${PARSE_CLIENT_KEY:-sggsnotice-client}
PARSE_MASTER_KEY=${PARSE_MASTER_KEY:-sggsnotice-master}
DB_USER=parse DB_PASS=parse DB_NAME=parse
LOGS=${LOGS:-/tmp/sggsnotice-stubs}
mkdir -p "$LOGS"

answers() { curl -fs -o /dev/null --max-time 2 "$1"; }
wait_for() {
  for _ in $(seq 1 60); do answers "$1" && return 0; sleep 1; done
  echo "no answer from $1; see $LOGS" >&2; return 1
}

if ! answers "http://127.0.0.1:$PARSE_PORT/parse/health"; then
  cluster=$(pg_lsclusters --no-header | head -n 1)
  read -r pg_version pg_name _ pg_status _ <<<"$cluster"
  [ "$pg_status" = online ] || pg_ctlcluster "$pg_version" "$pg_name" start
  for _ in $(seq 1 30); do su postgres -c "pg_isready -q" && break; sleep 1; done
  psql_su() { su postgres -c "psql -v ON_ERROR_STOP=1 -qtAc \"$1\""; }
  [ "$(psql_su "SELECT 1 FROM pg_roles WHERE rolname='$DB_USER'")" = 1 ] ||
    psql_su "CREATE ROLE $DB_USER LOGIN PASSWORD '$DB_PASS'"
  [ "$(psql_su "SELECT 1 FROM pg_database WHERE datname='$DB_NAME'")" = 1 ] ||
    psql_su "CREATE DATABASE $DB_NAME OWNER $DB_USER"

  [ -x node_modules/.bin/parse-server ] || npm ci --no-audit --no-fund
  nohup node_modules/.bin/parse-server --appId "$PARSE_APP_ID" --clientKey "$PARSE_CLIENT_KEY" \
    --masterKey "$PARSE_MASTER_KEY" --databaseURI "postgres://$DB_USER:$DB_PASS@127.0.0.1:5432/$DB_NAME" \
    --host 127.0.0.1 --port "$PARSE_PORT" --mountPath /parse --logsFolder "$LOGS" \
    --serverURL "http://127.0.0.1:$PARSE_PORT/parse" > "$LOGS/parse-server.log" 2>&1 &
fi

if ! answers "http://127.0.0.1:$NOTICE_PORT/Pics/2012BCS035.jpg"; then
  NOTICE_PORT=$NOTICE_PORT nohup node notice-server.js > "$LOGS/notice-server.log" 2>&1 &
fi

wait_for "http://127.0.0.1:$PARSE_PORT/parse/health"
wait_for "http://127.0.0.1:$NOTICE_PORT/Pics/2012BCS035.jpg"
echo "parse-server on http://127.0.0.1:$PARSE_PORT/parse, notice server on http://127.0.0.1:$NOTICE_PORT/"
