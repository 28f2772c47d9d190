#!/usr/bin/env bash
# Starts the local Parse server that the app reads (res/values/strings.xml points at it) on
# 127.0.0.1:1337, backed by PostgreSQL, and installs what is missing first. Run as root.
# Stop it with: kill "$(cat server/parse-server.pid)"
set -euo pipefail
cd "$(dirname "$0")"

APP_ID=quiz
MASTER_KEY=quiz-master-key
URL=http://127.0.0.1:1337/parse

if curl -sf "$URL/health" >/dev/null; then
    echo "parse-server already answers at $URL"
    exit 0
fi

if ! ls /etc/postgresql/*/main >/dev/null 2>&1; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
fi
PG=$(ls /etc/postgresql | sort -n | tail -1)
pg_ctlcluster "$PG" main status >/dev/null || pg_ctlcluster "$PG" main start
as_postgres() { su postgres -c "$1"; }
as_postgres "psql -tAc \"SELECT 1 FROM pg_roles WHERE rolname = 'quiz'\"" | grep -q 1 ||
    as_postgres "psql -qc \"CREATE ROLE quiz LOGIN PASSWORD 'quiz'\""
as_postgres "psql -tAc \"SELECT 1 FROM pg_database WHERE datname = 'quiz'\"" | grep -q 1 ||
    as_postgres "createdb -O quiz quiz"

[ -d node_modules/parse-server ] || npm ci --no-audit --no-fund

# Users are readable by everyone, so that a question can include its author.
nohup node_modules/.bin/parse-server \
    --appId "$APP_ID" --masterKey "$MASTER_KEY" \
    --databaseURI postgres://quiz:quiz@127.0.0.1:5432/quiz \
    --serverURL "$URL" --host 127.0.0.1 --port 1337 \
    --enforcePrivateUsers false > parse-server.log 2>&1 &
echo $! > parse-server.pid

for _ in $(seq 120); do
    if curl -sf "$URL/health" >/dev/null; then
        echo "parse-server answers at $URL"
        exit 0
    fi
    sleep 1
done
echo "parse-server did not start; see server/parse-server.log" >&2
exit 1
