#!/bin/sh
# Starts or stops the stand-ins of the servers the runtime's connectors call (stubs/src/main/java/stubs/servers, see
# the README's "Stand-ins"): one JVM, every stand-in on 127.0.0.1, each on the port of its setting stubs.<name>.port
# (STUBS_OPTS="-Dstubs.notification.port=..."). scripts/tomcat.sh start and stop call it.
#   scripts/stubs.sh start|stop      Build first: mvn -B install -DskipTests
# Where each listens: target/stubs.log.
set -e
ROOT=$(cd "$(dirname "$0")/.." && pwd)
TARGET="$ROOT/target"
PID="$TARGET/stubs.pid"
case "$1" in
start)
	[ -d "$ROOT/stubs/target/classes/stubs/servers" ] || { echo "no stubs/target/classes: build first (mvn -B install -DskipTests)" >&2; exit 1; }
	mkdir -p "$TARGET"
	CP="$ROOT/stubs/target/stubs.classpath"
	[ -f "$CP" ] || mvn -B -q -f "$ROOT/stubs/pom.xml" dependency:build-classpath -DincludeScope=runtime \
		-Dmdep.outputFile="$CP" >&2
	nohup java $STUBS_OPTS -cp "$ROOT/stubs/target/classes:$(cat "$CP")" stubs.servers.Servers > "$TARGET/stubs.log" 2>&1 &
	echo $! > "$PID"
	# until the last line of Servers (or the JVM ended: a port in use)
	while kill -0 "$(cat "$PID")" 2>/dev/null && ! grep -q "^stand-ins started" "$TARGET/stubs.log"; do
		sleep 1
	done
	cat "$TARGET/stubs.log"
	grep -q "^stand-ins started" "$TARGET/stubs.log"
	;;
stop)
	[ -f "$PID" ] && kill "$(cat "$PID")" 2>/dev/null || true
	rm -f "$PID"
	;;
*)
	echo "usage: $0 start|stop" >&2
	exit 2
	;;
esac
