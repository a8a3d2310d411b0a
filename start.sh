#!/usr/bin/env bash
# Starts the program: the stand-in server (stubs/server), then the app under Robolectric from its launcher.
set -euo pipefail
cd "$(dirname "$0")"
bash stubs/server/run.sh 18080 18081 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
mvn -B -q -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false
