#!/usr/bin/env bash
# Developer aid: compiles src/main/java, stubs/android and the generated R with javac into a temp folder,
# against the libraries that `mvn generate-sources` unpacked into target/classes. Prints javac's errors.
set -u
cd "$(dirname "$0")/.."
out=$(mktemp -d)
cp=$(tr ':' '\n' < target/cp.txt | grep -v '\.aar$' | paste -sd:)
find src/main/java stubs/android target/generated-sources/aapt -name '*.java' 2>/dev/null \
  | grep -v FactoryPools > "$out/files"
javac -nowarn -encoding UTF-8 -Xmaxerrs 2000 -d "$out/classes" -cp "target/classes:$cp" @"$out/files" 2>&1 | grep -v '^Note:'
rm -rf "$out"
