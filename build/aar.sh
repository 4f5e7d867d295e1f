#!/usr/bin/env bash
# Unpacks each <dir>/X.aar into <dir>/X/. Given an R source dir and an output package too, links
# src/main/res with the res of every unpacked AAR (Debian's aapt): R.java for the app and for each
# library package, and the resource package Robolectric reads.
# Usage: build/aar.sh <dir of .aar files> [<R source dir> <resources.ap_>]
set -euo pipefail
aars=$(cd "$1" && pwd)
root=$(cd "$(dirname "$0")/.." && pwd)

shopt -s nullglob
for f in "$aars"/*.aar; do
    d=${f%.aar}
    if [ ! -f "$d/.unpacked" ] || [ "$f" -nt "$d/.unpacked" ]; then
        rm -rf "$d" && mkdir -p "$d"
        (cd "$d" && jar xf "$f")
        touch "$d/.unpacked"
    fi
done

[ $# -ge 3 ] || exit 0
gen=$2 apk=$3
# Nothing to do when the package is newer than the manifest, the app's res and every AAR.
if [ -f "$apk" ] && [ -d "$gen" ] && [ -z "$(find "$root/src/main/res" "$root/src/main/AndroidManifest.xml" \
        "$aars" -newer "$apk" -print -quit)" ]; then
    exit 0
fi
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install -y android-framework-res" >&2; exit 1; }

args=(-S "$root/src/main/res")
packages=()
for f in "$aars"/*.aar; do
    d=${f%.aar}
    has_res=false
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        args+=(-S "$d/res")
        has_res=true
    fi
    if $has_res || [ -s "$d/R.txt" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && packages+=("$pkg")
    fi
done

rm -rf "$gen"
mkdir -p "$gen" "$(dirname "$apk")"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m -J "$gen" -M "$root/src/main/AndroidManifest.xml" "${args[@]}" \
    --auto-add-overlay --extra-packages "$extra" -I "$framework" -F "$apk"
