#!/usr/bin/env bash
# The test command: sets up and starts the backend stand-in (scripts/stub-server.sh), builds the app and
# runs its Robolectric tests against it, then stops the stand-in, also on failure. Exits with Maven's status.
# A build folder elsewhere: BUILD_DIR=/tmp/x bash scripts/test.sh (or pass -Dbuild.dir=/tmp/x).
set -euo pipefail
cd "$(dirname "$0")/.."
for arg in "$@"; do
  case $arg in -Dbuild.dir=*) export BUILD_DIR=${arg#-Dbuild.dir=} ;; esac
done
if [ -n "${BUILD_DIR:-}" ]; then set -- "$@" "-Dbuild.dir=$BUILD_DIR"; fi
bash scripts/stub-server.sh setup
bash scripts/stub-server.sh start
trap 'bash scripts/stub-server.sh stop' EXIT
trap 'exit 130' INT TERM
status=0
mvn -B test "$@" || status=$?
exit $status
