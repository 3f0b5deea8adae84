#!/usr/bin/env bash
# Builds the JNI library libRecorderConvert.so (loaded by encoder/ImageUtil) from
# src/main/jni/RecorderConvert.c with gcc for this machine's JVM, into <target>/native.
# Args: <basedir> <target> [<java.home>]; the JNI headers come from that JDK, else from
# /usr/lib/jvm/java-17-openjdk-*.
set -euo pipefail
base=$1; target=$2; jdk=${3:-}
if [ -z "$jdk" ] || [ ! -f "$jdk/include/jni.h" ]; then
  jdk=$(dirname "$(dirname "$(ls /usr/lib/jvm/java-17-openjdk-*/include/jni.h | head -1)")")
fi
src=$base/src/main/jni/RecorderConvert.c; out=$target/native/libRecorderConvert.so
mkdir -p "$target/native"
if [ ! -f "$out" ] || [ "$src" -nt "$out" ]; then
  gcc -shared -fPIC -O2 -Wall -std=c99 -I"$jdk/include" -I"$jdk/include/linux" -o "$out" "$src"
fi
