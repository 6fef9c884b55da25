#!/usr/bin/env bash
# Finds the sources that don't compile yet (javac to a fixpoint) and writes them as the
# compiler's excludes in pom.xml. Run after `mvn generate-sources`; prints the excluded files.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B -o dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
cp="target/classes:$(cat target/cp.txt)"
roots=(src/main/java stubs target/generated-sources/r)
find "${roots[@]}" -name '*.java' 2>/dev/null | sort > target/all.txt
: > target/out.txt
cp target/all.txt target/in.txt
while :; do
	rm -rf target/fp && mkdir -p target/fp
	javac -nowarn -encoding UTF-8 -source 8 -target 8 -Xmaxerrs 100000 -proc:none -implicit:none \
		-cp "$cp" -d target/fp @target/in.txt > target/fp.log 2>&1 && break
	grep -oP '^[^ :]+\.java(?=:[0-9]+: error)' target/fp.log | sort -u > target/bad.txt
	[ -s target/bad.txt ] || { cat target/fp.log; exit 1; }
	cat target/bad.txt >> target/out.txt
	grep -vxFf target/bad.txt target/in.txt > target/in2.txt || true
	mv target/in2.txt target/in.txt
done
sort -u target/out.txt | sed -E 's#^(src/main/java|stubs)/##' > target/excl.txt
python3 - <<'PY'
import re
ex=[l.strip() for l in open('target/excl.txt') if l.strip()]
s=open('pom.xml').read()
body=''.join('\t\t\t\t\t\t<exclude>%s</exclude>\n' % e for e in ex)
s=re.sub(r'(<!-- EXCLUDES-BEGIN -->\n).*?(\t*<!-- EXCLUDES-END -->)', lambda m: m.group(1)+body+m.group(2), s, flags=re.S)
open('pom.xml','w').write(s)
PY
echo "excluded: $(wc -l < target/excl.txt) of $(wc -l < target/all.txt)"
