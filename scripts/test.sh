#!/usr/bin/env bash
# The test command: builds the app and runs its Robolectric tests.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B test "$@"
