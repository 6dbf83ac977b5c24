#!/usr/bin/env bash
# Makes the WebView asset amp-rrweb.js (read by WebViewManager): the record bundle of the npm package
# rrweb, taken from the registry, followed by the lines that start recording once, hand each event to
# the AmplitudeNativeSessionReplay bridge and evaluate to true.  Usage: rrweb-asset.sh OUT_DIR
set -euo pipefail
out="$1"
[ -s "$out/amp-rrweb.js" ] && exit 0
work="$(mktemp -d)"
trap 'rm -rf "$work"' EXIT
(cd "$work" && npm pack --silent rrweb@1.1.3 >/dev/null && tar xzf rrweb-1.1.3.tgz package/dist/record/rrweb-record.min.js)
mkdir -p "$out"
{
  cat "$work/package/dist/record/rrweb-record.min.js"
  cat <<'JS'

;(function () {
  if (!window.__ampRrwebRecording) {
    window.__ampRrwebRecording = true;
    rrwebRecord({ emit: function (event) { AmplitudeNativeSessionReplay.record(JSON.stringify(event)); } });
  }
  return true;
})();
JS
} > "$out/amp-rrweb.js"
