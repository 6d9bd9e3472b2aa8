#!/usr/bin/env bash
# The start (README): builds, starts the server stand-in and runs the app under Robolectric
# (start/StartApp.java), one step per argument. Screens are printed; PNGs go to target/start/.
#   ./start.sh [--qualifiers=Q] [--set=KEY=VALUE]... [--activity=CLASS] [STEP]...
# Steps: tap:ID  type:ID=TEXT  item:ID=N[/ID]  back  wait:MS  code:ID=RECIPIENT  location:LAT,LNG  allow  deny  page[:QUERY]  pick:PATH
set -euo pipefail
cd "$(dirname "$0")"
opts=() steps="" sets=""
for a in "$@"; do
  case "$a" in
    --qualifiers=*) opts+=("-Dstart.qualifiers=${a#--qualifiers=}") ;;
    --activity=*) opts+=("-Dstart.activity=${a#--activity=}") ;;
    --set=*) sets="${sets:+$sets,}${a#--set=}" ;;
    -h|--help) sed -n '2,6p' "$0"; exit 0 ;;
    *) steps="${steps:+$steps$'\n'}$a" ;;
  esac
done
[ -n "$sets" ] && opts+=("-Dstandin.set=$sets")
exec mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstart.steps="$steps" "${opts[@]}"
