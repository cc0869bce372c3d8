#!/usr/bin/env bash
# Assembles the designer (Eclipse 4.31 from Maven Central + GEF 3.2.100 + the designer's bundles) under
# designer/target/eclipse and starts it with plain Equinox, under Xvfb when there is no display.
#   designer/start.sh          assemble (if needed) and start;  designer/start.sh stop   stop it
set -e
cd "$(dirname "$0")"
T=$PWD/target; E=$T/eclipse; P=$E/plugins
if [ "$1" = stop ]; then
	for f in $T/eclipse.pid $T/xvfb.pid; do [ -f $f ] && kill $(cat $f) 2>/dev/null; rm -f $f; done
	exit 0
fi
[ -f $E/configuration/config.ini ] && [ -z "$REBUILD" ] || ./assemble.sh
if [ -z "$DISPLAY" ]; then
	export DISPLAY=:77
	Xvfb $DISPLAY -screen 0 1600x1000x24 -nolisten tcp > $T/xvfb.log 2>&1 & echo $! > $T/xvfb.pid; sleep 1
fi
# the Tomcat 9 that the designer runs projects in (Sysdeo stand-in): TOMCAT_HOME, else one unpacked by scripts/tomcat.sh
TOMCAT_HOME=${TOMCAT_HOME:-$(../scripts/tomcat.sh home | tail -1)}
java -Xmx2g -Dtomcat.home=$TOMCAT_HOME -Dosgi.install.area=file:$E/ -jar $(ls $P/org.eclipse.osgi-*.jar) -configuration file:$E/configuration/ -data ${WORKSPACE:-$T/workspace} \
	-consoleLog -clean "$@" > $T/eclipse.log 2>&1 & echo $! > $T/eclipse.pid
echo "designer started (pid $(cat $T/eclipse.pid), display $DISPLAY, log $T/eclipse.log)"
