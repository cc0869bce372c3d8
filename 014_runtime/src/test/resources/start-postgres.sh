#!/usr/bin/env bash
# Starts a throwaway PostgreSQL for the database connector tests: Debian package postgresql (installed when
# missing), listening on 127.0.0.1 only, data in a fresh folder, database/user/password ddtest.
#   start-postgres.sh [start]   (default)   start-postgres.sh stop
# Port: PGTEST_PORT (default 55432); data folder: PGTEST_DIR (default /tmp/ddtest-pg).
set -euo pipefail
PORT=${PGTEST_PORT:-55432}
DIR=${PGTEST_DIR:-/tmp/ddtest-pg}

bin() { ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -1; }
as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }

if [ "${1:-start}" = stop ]; then
	[ -d "$DIR/data" ] && as_pg "$(bin)/pg_ctl" -D "$DIR/data" -m fast stop || true
	exit 0
fi

if [ -z "$(bin)" ]; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
fi
BIN=$(bin)

if [ -d "$DIR/data" ]; then
	as_pg "$BIN/pg_ctl" -D "$DIR/data" -m fast stop >/dev/null 2>&1 || true
	rm -rf "$DIR"
fi
mkdir -p "$DIR"
[ "$(id -u)" = 0 ] && chown postgres "$DIR"
echo ddtest > "$DIR/pw"
as_pg "$BIN/initdb" -D "$DIR/data" -U ddtest --pwfile="$DIR/pw" -A scram-sha-256 >/dev/null
as_pg "$BIN/pg_ctl" -D "$DIR/data" -l "$DIR/log" -w \
	-o "-c listen_addresses=127.0.0.1 -p $PORT -k $DIR" start >/dev/null
PGPASSWORD=ddtest as_pg "$BIN/createdb" -h 127.0.0.1 -p "$PORT" -U ddtest ddtest
echo "PostgreSQL on 127.0.0.1:$PORT, database ddtest (user ddtest, password ddtest)"
