#!/usr/bin/env bash
# Prints the compile errors of every first-commit file, the left-out ones too (and of stubs/), grouped per file.
# Usage: build/errors.sh [path-substring ...]   (only errors of files whose path holds one of the substrings)
# ERR_DIR=DIR puts its work in DIR (default target/errors), so that several can run at once.
# It needs a build's unpacked AARs and class path: run `mvn compile` once first (it writes target/cp.txt).
# Kotlin first (kotlinc reads the Java sources beside it), then javac against Kotlin's output.
# A Kotlin file that fails leaves its classes out, so Java files that use it show errors too.
set -uo pipefail
cd "$(dirname "$0")/.."
T=${ERR_DIR:-target/errors}
[ -f target/cp.txt ] || mvn -q -Perrors generate-sources dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null || { echo "maven failed"; exit 1; }
CP="$(cat target/cp.txt):target/classes"
rm -rf $T/src $T/kt $T/java $T/r; mkdir -p $T/src $T/kt $T/java
R_ONLY=$T/r build/prepare.sh > $T/aapt.log 2>&1 || { echo "aapt failed:"; cat $T/aapt.log; }
cp -r src/main/java/. $T/src/; [ -d stubs ] && tar -C stubs -cf - --exclude="*.json" . | tar -C $T/src -xf -
# files that stay out for good ("# out: reason" in build/left-out.txt) are not compiled here either
sed -n 's/^\([^#[:space:]]*\)[[:space:]]*# out:.*/\1/p' build/left-out.txt | while read -r f; do rm -f "$T/src/${f#stubs/}"; done
java -Xss8m -Xmx3g -cp "$CP" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -nowarn -no-stdlib -no-reflect -jvm-target 17 \
  -Xjvm-default=all-compatibility -Xnullability-annotations=@android.annotation:ignore -cp "$CP" -d $T/kt $T/src $T/r > $T/kotlin.log 2>&1
find $T/src $T/r -name '*.java' > $T/java-files.txt
javac -J-Xmx2g -nowarn -Xmaxerrs 100000 -encoding UTF-8 --release 17 -proc:none -cp "$CP:$T/kt" -d $T/java @$T/java-files.txt > $T/javac.log 2>&1
python3 - "$T" "$@" <<'PY'
import re, sys, collections
T, subs = sys.argv[1], sys.argv[2:]
errs = collections.OrderedDict()
for log, pat in (("kotlin.log", r"^\S*?/src/(\S+?\.kt):(\d+):\d+: error: (.*)$"), ("javac.log", r"^.*?/src/(\S+?):(\d+): error: (.*)$")):
    lines = open(f"{T}/{log}", errors="replace").read().splitlines()
    for i, l in enumerate(lines):
        m = re.match(pat, l)
        if m:
            f, n, msg = m.groups()
            if log == "javac.log":
                for k in lines[i + 1:i + 4]:
                    if k.strip().startswith(("symbol:", "location:")): msg += " | " + k.strip()
            errs.setdefault(f, []).append(f"{n}: {msg}")
total = 0
for f, es in errs.items():
    if subs and not any(s in f for s in subs): continue
    total += len(es)
    print(f"== {f} ({len(es)})")
    for e in es: print("   " + e)
print(f"{total} errors in {sum(1 for f in errs if not subs or any(s in f for s in subs))} files")
PY
