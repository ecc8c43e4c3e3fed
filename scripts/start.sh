#!/usr/bin/env bash
# The start command: builds the app, starts the backend stand-in and runs the app in Robolectric from
# its manifest (the AppStart driver), which prints the screens' texts and saves start.png in the build folder
# (target/, or BUILD_DIR).
set -euo pipefail
cd "$(dirname "$0")/.."
build=${BUILD_DIR:-target}
if [ -n "${BUILD_DIR:-}" ]; then set -- "$@" "-Dbuild.dir=$BUILD_DIR"; fi
bash scripts/stub-server.sh setup
bash scripts/stub-server.sh start
trap 'bash scripts/stub-server.sh stop' EXIT
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dstart.screenshot="$(realpath "$build")/start.png" "$@"
