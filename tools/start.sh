#!/usr/bin/env bash
# Starts the program: brings up the backend stand-in, then launches the launcher activity through the app's
# Application class under Robolectric, saves its screen as target/launcher.png and prints the texts on it.
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/parse-server/start.sh
mvn -B -q test -Dtest=FirstLandingPageActivityTest -Dsurefire.failIfNoSpecifiedTests=false
