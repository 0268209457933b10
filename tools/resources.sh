#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes in target/classes and
# makes R (the app's, its libraries' and the stand-ins') with Debian's aapt.
set -euo pipefail
framework=$1
aar=target/aar
mkdir -p target/classes target/generated-sources/r
res=() packages=()
for f in "$aar"/*.aar; do
  dir=${f%.aar}
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$f" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then (cd target/classes && unzip -qo "../../$dir/classes.jar"); fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
[ -d stubs/res ] && res=(-S stubs/res "${res[@]}")
extra=$(IFS=:; echo "${packages[*]}")
[ -d stubs/res ] && extra="$extra:com.github.solvavik.nexusdialog"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I "$framework" -J target/generated-sources/r -F target/resources.ap_ \
  --extra-packages "$extra"
