#!/bin/bash
# Builds the plug-in and runs it in an Eclipse IDE assembled from the Maven Central bundles that the
# build copies to target/plugins:
#   ./eclipse.sh        opens the IDE workbench on $DISPLAY, with the workspace target/workspace
#   ./eclipse.sh test   runs the tests inside the workbench (workspace target/test-workspace), prints
#                       "N passed, N failed" and exits non-zero when a test fails
set -e
cd "$(dirname "$0")"
mvn -q -B package
t=$PWD/target
p=$t/plugins

# repack NAME VERSION JAR...: the classes of the jars, which lack usable OSGi headers, in one bundle
# NAME exporting all their packages (the CSS parser's at the version Eclipse imports)
repack() {
	local name=$1 version=$2 dir=$t/repack/$1
	shift 2
	rm -rf "$dir" && mkdir -p "$dir"
	for jar in "$@"; do unzip -qo "$jar" -x 'META-INF/*' -d "$dir" && rm "$jar"; done
	{
		printf 'Bundle-ManifestVersion: 2\nBundle-SymbolicName: %s\nBundle-Version: %s\n' "$name" "$version"
		printf 'DynamicImport-Package: *\nExport-Package: '
		(cd "$dir" && find . -name '*.class' -printf '%h\n' | sort -u) | sed 's|^\./||; s|/|.|g;
			s|^org\.w3c\.css\.sac.*|&;version="1.3.0"|; $!s/$/,/; 1!s/^/ /'
	} > "$dir.mf"
	jar cfm "$p/$name.jar" "$dir.mf" -C "$dir" .
}
repack org.apache.batik.css 1.17.0 "$p"/batik-*.jar "$p"/xmlgraphics-commons-*.jar "$p"/xml-apis-ext-*.jar
repack org.apache.commons.jxpath 1.3.0 "$p"/commons-jxpath-*.jar

jars=("$p"/*.jar "$t"/org.jboss.soa.esb.eclipse.template-*[0-9].jar)
application=org.eclipse.ui.ide.workbench
workspace=$t/workspace
if [ "$1" = test ]; then
	jars+=("$t"/test-plugins/*.jar "$t"/org.jboss.soa.esb.eclipse.template-*-tests.jar)
	application=org.jboss.soa.esb.eclipse.template.tests
	workspace=$t/test-workspace
	rm -rf "$workspace"
fi
bundles=
for jar in "${jars[@]}"; do
	name=$(unzip -p "$jar" META-INF/MANIFEST.MF | tr -d '\r' | sed -n 's/^Bundle-SymbolicName: *\([^;]*\).*/\1/p')
	case $name in
	'' | org.eclipse.osgi) continue ;;
	org.eclipse.equinox.common | org.apache.felix.scr | org.eclipse.equinox.event) start=@2:start ;;
	org.eclipse.core.runtime) start=@start ;;
	*) start= ;;
	esac
	bundles+=${bundles:+,}reference:file:$jar$start
done
mkdir -p "$t/configuration"
cat > "$t/configuration/config.ini" <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
osgi.clean=true
eclipse.application=$application
INI
exec java -Dosgi.framework="file:$(echo "$p"/org.eclipse.osgi-*.jar)" -jar "$p"/org.eclipse.equinox.launcher-*.jar \
	-configuration "$t/configuration" -data "$workspace" -consoleLog
