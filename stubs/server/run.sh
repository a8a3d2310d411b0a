#!/bin/sh
# Starts the back-end stand-in (the app's SOAP back end, image host, city XML host and UDP chat
# relay) for the start: compiles stubs/server/src with javac and runs it from the project root,
# where it reads stubs/server/seed.txt. Usage: stubs/server/run.sh [httpPort] [udpPort]
set -e
cd "$(dirname "$0")/../.."
OUT="${TMPDIR:-/tmp}/stubserver-classes"
mkdir -p "$OUT"
javac -encoding UTF-8 -nowarn -d "$OUT" stubs/server/src/stubserver/*.java
exec java -Dfile.encoding=UTF-8 -cp "$OUT" stubserver.StubServer "$@"
