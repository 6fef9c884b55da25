#!/usr/bin/env bash
# Finds the sources that don't compile yet (javac to a fixpoint) and writes them as the
# compiler's excludes in pom.xml. Run after `mvn generate-sources`; prints the excluded files.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B -o dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
rm -rf target/aarclasses && mkdir -p target/aarclasses
for j in target/aar/*/classes.jar; do (cd target/aarclasses && unzip -qo ../../$j -x 'META-INF/*' 2>/dev/null); done
cp="target/aarclasses:$(cat target/cp.txt)"
roots=(src/main/java stubs target/generated-sources/r)
find "${roots[@]}" -name '*.java' 2>/dev/null | sort > target/all.txt
# fixpoint LIST OUT DIR CLASSPATH: compiles the files of LIST into DIR, moving each file with an
# error from LIST to OUT, until the rest compiles.
fixpoint() {
	: > "$2"
	while [ -s "$1" ]; do
		rm -rf "$3" && mkdir -p "$3"
		javac -nowarn -encoding UTF-8 -source 8 -target 8 -Xmaxerrs 100000 -proc:none -implicit:none \
			-cp "$4" -d "$3" @"$1" > "$3.log" 2>&1 && break
		grep -oP '^[^ :]+\.java(?=:[0-9]+: error)' "$3.log" | sort -u > target/bad.txt
		[ -s target/bad.txt ] || { cat "$3.log"; exit 1; }
		cat target/bad.txt >> "$2"
		grep -vxFf target/bad.txt "$1" > target/rest.txt || true
		mv target/rest.txt "$1"
	done
}
cp target/all.txt target/in.txt
fixpoint target/in.txt target/out.txt target/fp "$cp"
sort -u target/out.txt | sed -E 's#^(src/main/java|stubs)/##' > target/excl.txt
# the tests, against what compiled
mvn -q -B -o dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/testcp.txt >/dev/null
find src/test/java -name '*.java' 2>/dev/null | sort > target/tin.txt
fixpoint target/tin.txt target/tout.txt target/tfp "target/fp:target/aarclasses:target/test-classes:$(cat target/testcp.txt)"
sort -u target/tout.txt | sed -E 's#^src/test/java/##' > target/texcl.txt
python3 - <<'PY'
import re
s=open('pom.xml').read()
for f,tag,mark in (('target/excl.txt','exclude','EXCLUDES'),('target/texcl.txt','testExclude','TEST-EXCLUDES')):
    ex=[l.strip() for l in open(f) if l.strip()]
    body=''.join('\t\t\t\t\t\t<%s>%s</%s>\n' % (tag,e,tag) for e in ex)
    s=re.sub(r'(<!-- %s-BEGIN -->\n).*?(\t*<!-- %s-END -->)'%(mark,mark), lambda m: m.group(1)+body+m.group(2), s, flags=re.S)
open('pom.xml','w').write(s)
import collections
g=collections.Counter(l.strip().rsplit('/',1)[0].replace('ru/weltelor/android/','').replace('/','.') for l in open('target/excl.txt') if l.strip())
g.update('test: '+l.strip().rsplit('/',1)[0].replace('ru/weltelor/android/','').replace('/','.') for l in open('target/texcl.txt') if l.strip())
r=open('README.md').read()
body=''.join('- `%s` (%d)\n' % (d,c) for d,c in sorted(g.items())) or 'Nothing: every file compiles.\n'
r=re.sub(r'(<!-- LEFT-OUT-BEGIN -->\n).*?(<!-- LEFT-OUT-END -->)', lambda m: m.group(1)+body+m.group(2), r, flags=re.S)
open('README.md','w').write(r)
PY
echo "excluded: $(wc -l < target/excl.txt) of $(wc -l < target/all.txt); tests excluded: $(wc -l < target/texcl.txt)"
