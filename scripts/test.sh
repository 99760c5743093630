#!/usr/bin/env bash
# Builds the app and runs its tests under Robolectric against the server stand-in, which it
# starts first and stops at the end. Extra arguments go to Maven (e.g. -Dtest=AppStart).
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/server.sh start
trap 'bash scripts/server.sh stop' EXIT
mvn -B test "$@"
