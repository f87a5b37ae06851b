#!/usr/bin/env bash
# Starts the app as its users see it: the launcher activity under Robolectric (the host here), with
# the catalog web service stand-in running. Each argument is a tap: the text or the id name of a
# view, with #N for the N-th match. Screens print to the terminal; screenshots go to target/.
cd "$(dirname "$0")" || exit 1
taps=$(printf '%s\037' "$@")
exec mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dtaps="$taps"
