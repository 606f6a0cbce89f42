#!/usr/bin/env bash
# Starts the stand-in for the app's own Parse backend (that backend is not in the project):
# PostgreSQL 15 with PostGIS and parse-server 8 (index.js), both on loopback.
#  1. installs what is missing (Debian packages postgresql, postgresql-15-postgis-3, curl; npm ci);
#  2. initialises and starts PostgreSQL as a non-root user (the system user postgres when run as root)
#     on 127.0.0.1:${DRUNKMODE_PG_PORT:-5433}, data under ${DRUNKMODE_PG_ROOT:-/var/tmp/drunkmode-parse};
#  3. creates the role and database drunkmode with the postgis extension;
#  4. starts parse-server in the background (log: data/logs/server.log), waits until
#     http://localhost:1337/parse/health answers, then sets the start-up data (seed.js).
# Running it again finds the running instances and only checks them.
set -euo pipefail

HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
PG_PORT="${DRUNKMODE_PG_PORT:-5433}"
PG_ROOT="${DRUNKMODE_PG_ROOT:-/var/tmp/drunkmode-parse}"
PG_DATA="$PG_ROOT/pgdata"
PG_SOCKETS="$PG_ROOT/run"
PG_LOG="$PG_ROOT/postgresql.log"
DB_NAME=drunkmode
DB_USER=drunkmode
DB_PASSWORD="${DRUNKMODE_DB_PASSWORD:-drunkmode}"
PARSE_PORT="${PARSE_PORT:-1337}"
DATA_DIR="$HERE/data"
SERVER_LOG="$DATA_DIR/logs/server.log"
PID_FILE="$DATA_DIR/parse-server.pid"
HEALTH_URL="http://localhost:$PARSE_PORT/parse/health"

say() { echo "[parse-server stand-in] $*"; }
die() { echo "[parse-server stand-in] ERROR: $*" >&2; exit 1; }

# --- 1. packages -----------------------------------------------------------------------------------
need=()
for package in postgresql postgresql-15-postgis-3; do
  dpkg -s "$package" >/dev/null 2>&1 || need+=("$package")
done
command -v curl >/dev/null 2>&1 || need+=(curl)
command -v node >/dev/null 2>&1 || need+=(nodejs)
command -v npm >/dev/null 2>&1 || need+=(npm)
if [ ${#need[@]} -gt 0 ]; then
  [ "$(id -u)" -eq 0 ] || die "missing packages (${need[*]}); run as root or install them"
  say "installing ${need[*]}"
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq
  apt-get install -y -qq "${need[@]}" >/dev/null
fi

PG_BIN=/usr/lib/postgresql/15/bin
[ -x "$PG_BIN/postgres" ] || PG_BIN="$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1)"
[ -x "$PG_BIN/postgres" ] || die "no PostgreSQL server binaries under /usr/lib/postgresql"

# PostgreSQL refuses to run as root: run it as the system user postgres then.
if [ "$(id -u)" -eq 0 ]; then
  PG_OS_USER=postgres
  as_pg() { runuser -u postgres -- "$@"; }
else
  PG_OS_USER="$(id -un)"
  as_pg() { "$@"; }
fi

# --- 2. PostgreSQL ---------------------------------------------------------------------------------
mkdir -p "$PG_ROOT" "$PG_SOCKETS"
chown "$PG_OS_USER" "$PG_ROOT" "$PG_SOCKETS"
chmod 700 "$PG_SOCKETS"
if [ ! -s "$PG_DATA/PG_VERSION" ]; then
  say "initialising PostgreSQL in $PG_DATA"
  as_pg "$PG_BIN/initdb" -D "$PG_DATA" -U postgres -E UTF8 --locale=C.UTF-8 \
    --auth-local=trust --auth-host=scram-sha-256 >"$PG_ROOT/initdb.log" 2>&1 \
    || { cat "$PG_ROOT/initdb.log" >&2; die "initdb failed"; }
fi
if as_pg "$PG_BIN/pg_ctl" -D "$PG_DATA" status >/dev/null 2>&1; then
  say "PostgreSQL already running on 127.0.0.1:$PG_PORT"
else
  say "starting PostgreSQL on 127.0.0.1:$PG_PORT"
  as_pg "$PG_BIN/pg_ctl" -D "$PG_DATA" -l "$PG_LOG" -w -t 60 \
    -o "-p $PG_PORT -c listen_addresses=127.0.0.1 -k $PG_SOCKETS -c unix_socket_permissions=0700" start >/dev/null \
    || { tail -n 30 "$PG_LOG" >&2 || true; die "PostgreSQL did not start (is port $PG_PORT taken?)"; }
fi

# --- 3. role, database, postgis ------------------------------------------------------------------
psql_admin() {
  as_pg "$PG_BIN/psql" -h "$PG_SOCKETS" -p "$PG_PORT" -U postgres -v ON_ERROR_STOP=1 -qAt "$@"
}
psql_admin -d postgres -v db_name="$DB_NAME" -v db_user="$DB_USER" -v db_password="$DB_PASSWORD" <<'SQL'
SELECT format('CREATE ROLE %I LOGIN PASSWORD %L', :'db_user', :'db_password')
 WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = :'db_user') \gexec
SELECT format('CREATE DATABASE %I OWNER %I', :'db_name', :'db_user')
 WHERE NOT EXISTS (SELECT 1 FROM pg_database WHERE datname = :'db_name') \gexec
SQL
psql_admin -d "$DB_NAME" -c 'SET client_min_messages = warning; CREATE EXTENSION IF NOT EXISTS postgis' >/dev/null

# --- 4. parse-server -----------------------------------------------------------------------------
if [ ! -d "$HERE/node_modules/parse-server" ]; then
  say "installing node packages (npm ci)"
  (cd "$HERE" && npm ci --no-audit --no-fund --loglevel=error)
fi

healthy() { curl -fsS --max-time 3 "$HEALTH_URL" 2>/dev/null | grep -q '"ok"'; }

mkdir -p "$DATA_DIR/logs"
if healthy; then
  say "parse-server already answering at $HEALTH_URL"
else
  running_pid=""
  if [ -s "$PID_FILE" ] && kill -0 "$(cat "$PID_FILE")" 2>/dev/null; then
    running_pid="$(cat "$PID_FILE")"
    say "parse-server (pid $running_pid) is starting"
  else
    say "starting parse-server (log: $SERVER_LOG)"
    (
      cd "$HERE"
      export DRUNKMODE_PG_PORT="$PG_PORT" PARSE_PORT="$PARSE_PORT"
      export DATABASE_URI="postgres://$DB_USER:$DB_PASSWORD@127.0.0.1:$PG_PORT/$DB_NAME"
      nohup setsid node index.js >>"$SERVER_LOG" 2>&1 </dev/null &
      echo $! >"$PID_FILE"
    )
    running_pid="$(cat "$PID_FILE")"
  fi
  for _ in $(seq 1 120); do
    healthy && break
    kill -0 "$running_pid" 2>/dev/null || { tail -n 40 "$SERVER_LOG" >&2; die "parse-server exited"; }
    sleep 1
  done
  healthy || { tail -n 40 "$SERVER_LOG" >&2; die "parse-server did not answer at $HEALTH_URL"; }
  say "parse-server answering at $HEALTH_URL"
fi

(cd "$HERE" && PARSE_PORT="$PARSE_PORT" node seed.js) | sed 's/^/[parse-server stand-in] /'
say "ready: http://localhost:$PARSE_PORT/parse (app id drunkmode), mail folder $DATA_DIR/mail"
