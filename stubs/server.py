#!/usr/bin/env python3
"""Stand-in backend of the app for local runs and tests.

Serves the channel API (/api/...), a Realtime Database style REST read (/<path>.json)
and static files (/files/...) from a data folder. Python 3 standard library only.
Usage: python3 stubs/server.py [--port 8089] [--data DIR]
"""
import argparse, json, math, os, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse, parse_qs, unquote

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")
TYPES = {".m3u8": "application/vnd.apple.mpegurl", ".w3u": "application/json",
         ".php": "application/json", ".json": "application/json"}


def load(name):
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        return json.load(f)


def num(q, key, default):
    try:
        return max(1, int(q.get(key, [default])[0]))
    except ValueError:
        return default


def paged(items, q):
    page, count = num(q, "page", 1), num(q, "count", 15)
    part = items[(page - 1) * count:page * count]
    return {"status": "ok", "count": len(part), "count_total": len(items),
            "pages": math.ceil(len(items) / count), "posts": part}


class Handler(BaseHTTPRequestHandler):
    def send(self, code, body, ctype="application/json; charset=utf-8"):
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        u = urlparse(self.path)
        path, q = unquote(u.path), parse_qs(u.query)
        try:
            if path.startswith("/api/"):
                self.api(path[5:], q)
            elif path.startswith("/files/"):
                self.file(path[7:])
            elif path.endswith(".json"):
                node = load("database.json")
                for seg in [s for s in path[:-5].split("/") if s]:
                    node = node.get(seg) if isinstance(node, dict) else None
                self.send(200, node)
            else:
                self.send(404, {"status": "error", "message": "not found"})
        except (OSError, ValueError) as e:
            self.send(500, {"status": "error", "message": str(e)})

    def api(self, name, q):
        channels = load("channels.json")
        if name == "get_posts":
            self.send(200, paged(channels, q))
        elif name == "get_post_detail":
            cid = q.get("id", [""])[0]
            hit = [c for c in channels if c["channel_id"] == cid]
            if hit:
                self.send(200, {"status": "ok", "post": hit[0]})
            else:
                self.send(404, {"status": "error", "message": "not found"})
        elif name == "get_search_results":
            s = q.get("search", [""])[0].strip().lower()
            keys = ("channel_name", "category_name", "channel_description")
            hits = [c for c in channels if s and any(s in c[k].lower() for k in keys)]
            self.send(200, paged(hits, q))
        else:
            self.send(404, {"status": "error", "message": "not found"})

    def file(self, rel):
        parts = rel.split("/")
        full = os.path.join(DATA, "files", *parts)
        if ".." in parts or not rel or not os.path.isfile(full):
            return self.send(404, {"status": "error", "message": "not found"})
        with open(full, "rb") as f:
            body = f.read()
        ext = os.path.splitext(full)[1].lower()
        self.send(200, body, TYPES.get(ext, "application/octet-stream"))

    def log_message(self, fmt, *args):
        pass


def main():
    global DATA
    p = argparse.ArgumentParser(description="stand-in backend for local runs and tests")
    p.add_argument("--port", type=int, default=8089)
    p.add_argument("--data", default=DATA)
    a = p.parse_args()
    DATA = os.path.abspath(a.data)
    ThreadingHTTPServer.allow_reuse_address = True
    srv = ThreadingHTTPServer(("127.0.0.1", a.port), Handler)
    print("serving on http://localhost:%d" % a.port, flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
