#!/bin/sh
# Starts or stops the runtime: a Tomcat 9 (org.apache.tomcat:tomcat:9.0.98:tar.gz from Maven
# Central, unpacked under target/) with 001_flow's war deployed at /flow, and the loopback REST
# service that 001_flow's juju calls. Everything listens on 127.0.0.1 only.
#   scripts/tomcat.sh start|stop      scripts/tomcat.sh home: unpacks the designer's Tomcat, prints its folder
# Build first: mvn -B -q -f 026_restws/pom.xml install && mvn -B -q -f 001_flow/pom.xml package
# Ports: TOMCAT_PORT (default 8080), TOMCAT_SHUTDOWN_PORT (8005), REST_PORT (18089).
set -e
ROOT=$(cd "$(dirname "$0")/.." && pwd)
TARGET="$ROOT/target"
CATALINA_HOME="$TARGET/apache-tomcat-9.0.98"
TOMCAT_PORT=${TOMCAT_PORT:-8080}
TOMCAT_SHUTDOWN_PORT=${TOMCAT_SHUTDOWN_PORT:-8005}
REST_PORT=${REST_PORT:-18089}
REST_PID="$TARGET/rest_echo.pid"
export CATALINA_HOME CATALINA_BASE="$CATALINA_HOME" CATALINA_PID="$TARGET/tomcat.pid"

unpack() { # folder: a Tomcat 9 from Maven Central, unpacked into it, with no web applications
	mkdir -p "$1"
	[ -f "$TARGET/tomcat-9.0.98.tar.gz" ] || mvn -B -q -f "$ROOT/pom.xml" -N dependency:copy \
		-Dartifact=org.apache.tomcat:tomcat:9.0.98:tar.gz -DoutputDirectory="$TARGET" >&2
	tar -xzf "$TARGET/tomcat-9.0.98.tar.gz" -C "$1"
	rm -rf "$1"/apache-tomcat-9.0.98/webapps/*
}

case "$1" in
home)
	# the Tomcat the designer runs projects in (its simulation), on loopback: prints its folder
	HOME_DIR="$TARGET/designer/apache-tomcat-9.0.98"
	if [ ! -x "$HOME_DIR/bin/catalina.sh" ]; then
		unpack "$TARGET/designer"
		sed -i -e 's/<Server port="8005"/<Server port="8005" address="127.0.0.1"/' \
			-e 's/<Connector port="8080"/<Connector port="8080" address="127.0.0.1"/' "$HOME_DIR/conf/server.xml"
	fi
	echo "$HOME_DIR"
	;;
start)
	WAR="$ROOT/001_flow/target/flow.war"
	[ -f "$WAR" ] || { echo "no $WAR: build it first (see the top of this script)" >&2; exit 1; }
	if [ ! -x "$CATALINA_HOME/bin/catalina.sh" ]; then
		unpack "$TARGET"
		# loopback only, ports from the system properties above
		sed -i -e 's/<Server port="8005"/<Server port="${jaltatia.shutdown.port}" address="127.0.0.1"/' \
			-e 's/<Connector port="8080"/<Connector port="${jaltatia.http.port}" address="127.0.0.1"/' \
			"$CATALINA_HOME/conf/server.xml"
	fi
	# read by catalina.sh on start and on stop
	echo "JAVA_OPTS=\"-Djaltatia.http.port=$TOMCAT_PORT -Djaltatia.shutdown.port=$TOMCAT_SHUTDOWN_PORT -Djaltatia.rest.port=$REST_PORT\"" > "$CATALINA_HOME/bin/setenv.sh"
	rm -rf "$CATALINA_HOME/webapps/flow"
	cp "$WAR" "$CATALINA_HOME/webapps/flow.war"
	nohup python3 "$ROOT/scripts/rest_echo.py" "$REST_PORT" > "$TARGET/rest_echo.log" 2>&1 &
	echo $! > "$REST_PID"
	"$CATALINA_HOME/bin/catalina.sh" start
	echo "VoiceXML: http://127.0.0.1:$TOMCAT_PORT/flow/Start  REST service for juju: http://127.0.0.1:$REST_PORT/juju"
	;;
stop)
	[ -f "$CATALINA_PID" ] && "$CATALINA_HOME/bin/catalina.sh" stop 10 -force || true
	[ -f "$REST_PID" ] && kill "$(cat "$REST_PID")" 2>/dev/null || true
	rm -f "$REST_PID"
	;;
*)
	echo "usage: $0 start|stop|home" >&2
	exit 2
	;;
esac
