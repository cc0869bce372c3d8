#!/usr/bin/env bash
# Assembles the designer (Eclipse 4.31 from Maven Central + GEF 3.2.100 + the designer's bundles) under
# designer/target/eclipse and starts it with Eclipse's Java launcher on Equinox, under Xvfb when there is no display.
#   designer/start.sh          assemble (if needed) and start;  designer/start.sh stop   end it as File > Exit does
set -e
cd "$(dirname "$0")"
T=$PWD/target; E=$T/eclipse; P=$E/plugins
if [ "$1" = stop ]; then
	# as File > Exit: the console stops the workbench application, which closes the workbench, then the launcher stops
	# the framework (its bundles save their preferences as they stop) and the JVM
	if [ -f $T/eclipse.pid ] && kill -0 $(cat $T/eclipse.pid) 2>/dev/null; then
		echo "stopApp org.eclipse.ui.ide.workbench" > $T/console
		while kill -0 $(cat $T/eclipse.pid) 2>/dev/null; do sleep 1; done
	fi
	[ -f $T/xvfb.pid ] && kill $(cat $T/xvfb.pid) 2>/dev/null
	rm -f $T/eclipse.pid $T/xvfb.pid $T/console
	exit 0
fi
[ -f $E/configuration/config.ini ] && [ -z "$REBUILD" ] || ./assemble.sh
if [ -z "$DISPLAY" ]; then
	export DISPLAY=:77
	Xvfb $DISPLAY -screen 0 1600x1000x24 -nolisten tcp > $T/xvfb.log 2>&1 & echo $! > $T/xvfb.pid; sleep 1
fi
# the Tomcat 9 that the designer runs projects in (Sysdeo stand-in): TOMCAT_HOME, else one unpacked by scripts/tomcat.sh
TOMCAT_HOME=${TOMCAT_HOME:-$(../scripts/tomcat.sh home | tail -1)}
# Eclipse's Java launcher: once the workbench ends (File > Exit) it stops the framework, whose bundles save their
# preferences as they stop, and the JVM; exit code 23 (File > Restart) starts again. The framework keeps the bundles'
# persistent states from start to start (no -clean), and its console reads the FIFO target/console (start.sh stop).
rm -f $T/console; mkfifo -m 600 $T/console
(while java -Xmx2g -Dtomcat.home=$TOMCAT_HOME -Dosgi.install.area=file:$E/ -jar $(ls $P/org.eclipse.equinox.launcher-*.jar) \
	-configuration file:$E/configuration/ -data ${WORKSPACE:-$T/workspace} -consoleLog -console "$@"; [ $? = 23 ]; do :; done) \
	0<>$T/console > $T/eclipse.log 2>&1 & echo $! > $T/eclipse.pid
echo "designer started (pid $(cat $T/eclipse.pid), display $DISPLAY, log $T/eclipse.log)"
