#!/usr/bin/env bash
# Stand-in for the USB token: makes a fresh, empty SoftHSM2 token (label eToken, user PIN 1234, SO PIN 5678)
# under its own SOFTHSM2_CONF (default target/softhsm/softhsm2.conf), wiping any token made there before.
set -euo pipefail
conf=${SOFTHSM2_CONF:-$(pwd)/target/softhsm/softhsm2.conf}
dir=$(dirname "$conf")/tokens
rm -rf "$dir"
mkdir -p "$dir"
printf 'directories.tokendir = %s\nobjectstore.backend = file\nlog.level = ERROR\n' "$dir" > "$conf"
SOFTHSM2_CONF=$conf softhsm2-util --init-token --free --label eToken --pin 1234 --so-pin 5678
echo "export SOFTHSM2_CONF=$conf"
