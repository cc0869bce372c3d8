#!/usr/bin/env bash
# Assembles designer/target/eclipse from the Eclipse set that `mvn dependency:copy-dependencies` (designer/pom.xml) put in
# target/deps: wraps the few non-OSGi jars, adds the designer's bundles, writes configuration/config.ini.
# start.sh and the build (`mvn verify`, before the designer's tests) both call it.
set -e
cd "$(dirname "$0")"
T=$PWD/target; E=$T/eclipse; P=$E/plugins; R=$(cd .. && pwd)
[ -d $T/deps ] || mvn -B -q dependency:copy-dependencies
rm -rf $P $T/wrap; mkdir -p $E $T/wrap
mv $T/deps $P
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
wrap 'commons-httpclient-*.jar' org.apache.commons.httpclient 3.1.0 'org.apache.commons.httpclient.*;version=3.1.0'
wrap 'commons-jxpath-*.jar' org.apache.commons.jxpath 1.3.0 'org.apache.commons.jxpath.*;version=1.3.0'
# Ant's jars as the org.apache.ant bundle Eclipse's Ant support looks for: the jars under lib/ on its Bundle-ClassPath
ant=$(ls $P/ant-1.*.jar 2>/dev/null | head -1)
if [ -n "$ant" ]; then
	v=$(basename $ant .jar); v=${v#ant-}; A=$T/wrap/org.apache.ant
	mkdir -p $A/lib && mv $ant $A/lib/ant.jar && mv $P/ant-launcher-*.jar $A/lib/ant-launcher.jar
	{
		printf 'Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: org.apache.ant\nBundle-Version: %s\n' $v
		printf 'Bundle-ClassPath: lib/ant.jar,lib/ant-launcher.jar\n'
		echo "Export-Package: $(unzip -Z1 $A/lib/ant.jar | sed -n 's|/[^/]*\.class$||p' | sort -u | tr / . | paste -sd,)" | fold -w 70 | sed '2,$s/^/ /'
	} > $A/MANIFEST.MF
	jar cfm $P/org.apache.ant_$v.jar $A/MANIFEST.MF -C $A lib
fi
for j in batik-shared-resources-*.jar animal-sniffer-annotations-*.jar osgi.annotation-*.jar org.eclipse.jdt.launching.macosx-*.jar; do
	[ -f $P/$j ] && mv $P/$j $T/wrap/
done
# bundles of the designer itself (built by `mvn install`/`mvn verify` at the root): each part jar with an OSGi manifest
mf() { unzip -p "$1" META-INF/MANIFEST.MF 2>/dev/null | tr -d '\r'; }
for m in stubs stubs/gef-compat 003_core 004_variables 007_core 006_callflow 005_sce 010_ui 029_variables; do
	for j in $R/$m/target/*.jar; do
		case $j in *-tests.jar|*-sources.jar) continue;; esac
		[ -f $j ] && mf $j | grep -q '^Bundle-SymbolicName:' && cp $j $P/
	done
done
# configuration/config.ini: every bundle, the few that must run started; readme/ takes the licence readmes at start.
# A new assembly is a new installation: the framework's saved state of the previous one goes.
rm -rf $E/configuration
mkdir -p $E/configuration $E/readme
{
	echo "osgi.install.area=file:$E/"
	echo "osgi.framework=file:$(ls $P/org.eclipse.osgi-*.jar)"
	echo "osgi.bundles.defaultStartLevel=4"
	# java.compiler's packages, which the JDT batch compiler (the export's Ant javac) loads from the JDK without importing
	# them: start.sh's `java -jar` turns Equinox's compatibility boot delegation off, so they are boot delegated by name
	echo "org.osgi.framework.bootdelegation=javax.annotation.processing,javax.lang.model,javax.lang.model.*,javax.tools"
	echo "eclipse.application=org.eclipse.ui.ide.workbench"
	printf 'osgi.bundles='
	sep=''
	for j in $P/*.jar; do
		bsn=$(mf $j | sed -n '/^Bundle-SymbolicName:/{s/^[^:]*: *//;s/;.*//;p}')
		case "$bsn" in
			org.eclipse.osgi) continue;;
			org.apache.felix.scr|org.eclipse.equinox.common|org.eclipse.equinox.event) e="reference:file:$j@2:start";;
			org.eclipse.core.runtime) e="reference:file:$j@start";;
			*) e="reference:file:$j";;
		esac
		mf $j | grep -q '^Fragment-Host:' && e="reference:file:$j"
		printf '%s%s' "$sep" "$e"; sep=','
	done
	echo
} > $E/configuration/config.ini
