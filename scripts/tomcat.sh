#!/bin/sh
# Starts or stops the runtime: a Tomcat 9 (org.apache.tomcat:tomcat:9.0.98:tar.gz from Maven
# Central, unpacked under target/) with 001_flow's war deployed at /flow, and the stand-ins of the
# servers the connectors call (scripts/stubs.sh; juju's REST service among them), the runtime
# pointed at them. Everything listens on 127.0.0.1 only.
#   scripts/tomcat.sh start|stop      scripts/tomcat.sh home: unpacks the designer's Tomcat, prints its folder
# Build first: mvn -B install -DskipTests
# Ports: TOMCAT_PORT (default 8080), TOMCAT_SHUTDOWN_PORT (8005), REST_PORT (18089: juju's REST service),
# NOTIFICATION_PORT (18091: notification service), VP_PORT (18092: voice platform's runtime variables).
set -e
ROOT=$(cd "$(dirname "$0")/.." && pwd)
TARGET="$ROOT/target"
CATALINA_HOME="$TARGET/apache-tomcat-9.0.98"
TOMCAT_PORT=${TOMCAT_PORT:-8080}
TOMCAT_SHUTDOWN_PORT=${TOMCAT_SHUTDOWN_PORT:-8005}
REST_PORT=${REST_PORT:-18089}
NOTIFICATION_PORT=${NOTIFICATION_PORT:-18091}
VP_PORT=${VP_PORT:-18092}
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
	echo "JAVA_OPTS=\"-Djaltatia.http.port=$TOMCAT_PORT -Djaltatia.shutdown.port=$TOMCAT_SHUTDOWN_PORT -Djaltatia.rest.port=$REST_PORT" \
		"-Dvpwebserviceclient.notification.url=http://127.0.0.1:$NOTIFICATION_PORT/notification" \
		"-Dvp.appruntimevars.url=http://127.0.0.1:$VP_PORT/appruntimevars\"" > "$CATALINA_HOME/bin/setenv.sh"
	rm -rf "$CATALINA_HOME/webapps/flow"
	cp "$WAR" "$CATALINA_HOME/webapps/flow.war"
	STUBS_OPTS="-Dstubs.rest.port=$REST_PORT -Dstubs.notification.port=$NOTIFICATION_PORT -Dstubs.vp.port=$VP_PORT $STUBS_OPTS" \
		"$ROOT/scripts/stubs.sh" start
	"$CATALINA_HOME/bin/catalina.sh" start
	echo "VoiceXML: http://127.0.0.1:$TOMCAT_PORT/flow/Start  REST service for juju: http://127.0.0.1:$REST_PORT/juju"
	;;
stop)
	[ -f "$CATALINA_PID" ] && "$CATALINA_HOME/bin/catalina.sh" stop 10 -force || true
	"$ROOT/scripts/stubs.sh" stop
	;;
*)
	echo "usage: $0 start|stop|home" >&2
	exit 2
	;;
esac
