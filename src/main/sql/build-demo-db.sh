#!/bin/sh
# Builds the demo database asset from db_schema, db_update and demo_data.sql with the sqlite3 CLI.
# Usage: build-demo-db.sh <outdir>  ->  <outdir>/databases/waproinwentsoftlab.sqlite (and start/ copy)
set -e
out="$1"
[ -n "$out" ] || { echo "usage: $0 <outdir>" >&2; exit 2; }
dir=$(cd "$(dirname "$0")" && pwd)
raw="$dir/../res/raw"
db="$out/databases/waproinwentsoftlab.sqlite"

mkdir -p "$out/databases/start"
rm -f "$db"
# The scripts separate statements with a "go" line (CRLF); the CLI needs ";" instead.
{
    sed 's/\r$//; s/^go$/;/' "$raw/db_schema" "$raw/db_update"
    cat "$dir/demo_data.sql"
} | sqlite3 -bail "$db"
cp "$db" "$out/databases/start/waproinwentsoftlab.sqlite"
