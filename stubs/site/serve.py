#!/usr/bin/env python3
"""Stand-in for a video site, which cannot be had here: serves on 127.0.0.1 a page with a <video>
whose source is a small video file (/video.mp4), and an audio file (/audio.m4a). The media bytes are
made when served, and sent slowly enough that a download can be watched and cancelled.

usage: python3 serve.py [port]   (port 0 or none: any free port; the first line printed names it)"""
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

PAGE = b"""<!DOCTYPE html>
<html><head><title>Local video</title></head>
<body><h1>Local video</h1>
<video controls><source src="/video.mp4" type="video/mp4" width="640" height="360" label="360p"></video>
</body></html>
"""
MEDIA = {"/video.mp4": ("video/mp4", 1024 * 1024), "/audio.m4a": ("audio/mp4", 256 * 1024)}
CHUNK = 64 * 1024


class Handler(BaseHTTPRequestHandler):
    def head(self):
        if self.path in ("/", "/index.html"):
            return "text/html", len(PAGE)
        return MEDIA.get(self.path, (None, 0))

    def do_HEAD(self):
        kind, size = self.head()
        if kind is None:
            self.send_error(404)
            return
        self.send_response(200)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(size))
        self.end_headers()

    def do_GET(self):
        self.do_HEAD()
        kind, size = self.head()
        if kind == "text/html":
            self.wfile.write(PAGE)
        elif kind is not None:
            for start in range(0, size, CHUNK):
                self.wfile.write(bytes((start + i) % 251 for i in range(min(CHUNK, size - start))))
                time.sleep(0.15)


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    print(f"http://127.0.0.1:{server.server_port}/", flush=True)
    server.serve_forever()
