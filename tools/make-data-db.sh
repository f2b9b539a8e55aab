#!/bin/sh
# Rebuilds src/main/assets/data.db from tools/data-db.sql (run from anywhere).
set -e
cd "$(dirname "$0")/.."
rm -f src/main/assets/data.db
sqlite3 src/main/assets/data.db < tools/data-db.sql
