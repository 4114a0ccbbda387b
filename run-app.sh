#!/usr/bin/env bash
# The start: builds, starts the server stand-in on localhost with a data file, and runs the app under
# Robolectric from its launcher activity (or a named screen); prints the visible texts, writes a PNG.
#   ./run-app.sh                                   # the launcher (sign-in) screen
#   ./run-app.sh --screen VehicleDashboardActivity --extra extra_vehicle_id=ID --account EMAIL
#   options: --data FILE (default target/standin-data.json)  --png FILE (default target/screen.png)
set -euo pipefail
cd "$(dirname "$0")"
data=target/standin-data.json png=target/screen.png screen="" extras="" account=""
while [ $# -gt 0 ]; do
  case "$1" in
    --data) data=$2; shift 2 ;;
    --png) png=$2; shift 2 ;;
    --screen) screen=$2; shift 2 ;;
    --extra) extras="${extras:+$extras,}$2"; shift 2 ;;
    --account) account=$2; shift 2 ;;
    *) echo "unknown option $1" >&2; exit 2 ;;
  esac
done
mkdir -p target
mvn -B -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false \
  "-Dlaunch.data=$(realpath -m "$data")" "-Dlaunch.png=$(realpath -m "$png")" \
  "-Dlaunch.screen=$screen" "-Dlaunch.extras=$extras" "-Dlaunch.account=$account" | sed -n '/^=== /,$p'
