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
if [ ! -f $E/configuration/config.ini ] || [ -n "$REBUILD" ]; then
	rm -rf $P $T/wrap; mkdir -p $P $T/wrap
	mvn -B -q dependency:copy-dependencies -DoutputDirectory=$P
	# bundles of the designer itself (built by `mvn install` at the root)
	for m in ../stubs ../002_jaltatia ../016_runtime ../003_core ../004_variables ../007_core ../006_callflow ../005_sce ../010_ui ../029_variables; do
		for j in $m/target/*.jar; do [ -f "$j" ] && grep -q . <(unzip -p "$j" META-INF/MANIFEST.MF | grep Bundle-SymbolicName) && cp "$j" $P/; done
	done
	# Central serves these without OSGi manifests: wrap them under the names Eclipse's bundles ask for
	BND=~/.m2/repository/biz/aQute/bnd/biz.aQute.bnd/6.4.0/biz.aQute.bnd-6.4.0.jar
	[ -f $BND ] || mvn -B -q dependency:get -Dartifact=biz.aQute.bnd:biz.aQute.bnd:6.4.0 -Dtransitive=false
	wrap() { # jar-glob bsn version exports
		local jar=$(ls $P/$1 2>/dev/null | head -1); [ -n "$jar" ] || return 0
		printf 'Bundle-SymbolicName: %s\nBundle-Version: %s\nExport-Package: %s\nImport-Package: *;resolution:=optional\n-noee: true\n' "$2" "$3" "$4" > $T/wrap/$2.bnd
		java -jar $BND wrap -f -b $2 -v $3 -p $T/wrap/$2.bnd -o $P/$2_$3.jar $jar >/dev/null && mv $jar $T/wrap/
	}
	wrap 'batik-css-*.jar' org.apache.batik.css 1.17.0 'org.apache.batik.css.*;version=1.17.0'
	wrap 'batik-util-*.jar' org.apache.batik.util 1.17.0 'org.apache.batik.util.*;version=1.17.0'
	wrap 'batik-constants-*.jar' org.apache.batik.constants 1.17.0 'org.apache.batik.constants.*;version=1.17.0'
	wrap 'batik-i18n-*.jar' org.apache.batik.i18n 1.17.0 'org.apache.batik.i18n.*;version=1.17.0'
	wrap 'xmlgraphics-commons-*.jar' org.apache.xmlgraphics 2.9.0 'org.apache.xmlgraphics.*;version=2.9.0'
	wrap 'xml-apis-ext-*.jar' org.w3c.css.sac 1.3.0 'org.w3c.css.sac.*;version=1.3.0,org.w3c.dom.svg;version=1.1.0,org.w3c.dom.smil;version=1.0.1'
	wrap 'commons-logging-*.jar' org.apache.commons.logging 1.0.4 'org.apache.commons.logging.*;version=1.0.4'
	wrap 'commons-jxpath-*.jar' org.apache.commons.jxpath 1.3.0 'org.apache.commons.jxpath.*;version=1.3.0'
	for j in batik-shared-resources-*.jar animal-sniffer-annotations-*.jar osgi.annotation-*.jar org.eclipse.jdt.launching.macosx-*.jar; do
		[ -f $P/$j ] && mv $P/$j $T/wrap/
	done
	# configuration/config.ini: every bundle, the few that must run started
	mkdir -p $E/configuration
	{
		echo "osgi.install.area=file:$E/"
		echo "osgi.bundles.defaultStartLevel=4"
		echo "eclipse.application=org.eclipse.ui.ide.workbench"
		printf 'osgi.bundles='
		sep=''
		for j in $P/*.jar; do
			bsn=$(unzip -p $j META-INF/MANIFEST.MF | tr -d '\r' | sed -n '/^Bundle-SymbolicName:/{s/^[^:]*: *//;s/;.*//;p}')
			case "$bsn" in
				org.eclipse.osgi) continue;;
				org.apache.felix.scr|org.eclipse.equinox.common|org.eclipse.equinox.event) e="reference:file:$j@2:start";;
				org.eclipse.core.runtime) e="reference:file:$j@start";;
				*) e="reference:file:$j";;
			esac
			unzip -p $j META-INF/MANIFEST.MF | grep -q '^Fragment-Host:' && e="reference:file:$j"
			printf '%s%s' "$sep" "$e"; sep=','
		done
		echo
	} > $E/configuration/config.ini
fi
if [ -z "$DISPLAY" ]; then
	export DISPLAY=:77
	Xvfb $DISPLAY -screen 0 1600x1000x24 -nolisten tcp > $T/xvfb.log 2>&1 & echo $! > $T/xvfb.pid; sleep 1
fi
java -Xmx2g -jar $(ls $P/org.eclipse.osgi-*.jar) -configuration file:$E/configuration/ -data ${WORKSPACE:-$T/workspace} \
	-consoleLog -clean "$@" > $T/eclipse.log 2>&1 & echo $! > $T/eclipse.pid
echo "designer started (pid $(cat $T/eclipse.pid), display $DISPLAY, log $T/eclipse.log)"
