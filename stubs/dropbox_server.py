#!/usr/bin/env python3
"""Stand-in for Dropbox's API and content servers (the real ones can't be reached here).

A small working replacement for exactly the calls DropboxSyncManager makes through the Dropbox
Java SDK: /2/files/get_metadata, /2/files/list_folder (api host, JSON body) and /2/files/upload,
/2/files/download (content host, arguments in the Dropbox-API-Arg header). Uploaded files are
stored under a folder and served back; a file's rev is a hash of its bytes.
Usage: python3 dropbox_server.py PORT [FOLDER]   (FOLDER defaults to a new temp dir)
The app reaches it when the system property vetro.dropbox.host is "127.0.0.1:PORT".
"""
import datetime, hashlib, json, os, sys, tempfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

ROOT = os.path.abspath(sys.argv[2]) if len(sys.argv) > 2 else tempfile.mkdtemp(prefix='dropbox-')


def local(path):
    parts = [p for p in path.split('/') if p and p not in ('.', '..')]
    return os.path.join(ROOT, *parts)


def metadata(path):
    full = local(path)
    name = os.path.basename(full)
    meta = {'.tag': 'folder' if os.path.isdir(full) else 'file', 'name': name,
            'id': 'id:' + hashlib.sha1(path.lower().encode()).hexdigest()[:16],
            'path_lower': path.lower(), 'path_display': path}
    if os.path.isdir(full):
        return meta
    with open(full, 'rb') as f:
        data = f.read()
    stamp = datetime.datetime.fromtimestamp(os.path.getmtime(full), datetime.timezone.utc).strftime('%Y-%m-%dT%H:%M:%SZ')
    return dict(meta, **{'client_modified': stamp, 'server_modified': stamp,
                         'rev': hashlib.sha1(data).hexdigest()[:16], 'size': len(data)})


class Handler(BaseHTTPRequestHandler):
    def body(self):
        if self.headers.get('Transfer-Encoding', '').lower() == 'chunked':
            data = b''
            while True:
                size = int(self.rfile.readline().split(b';')[0].strip() or b'0', 16)
                if size == 0:
                    self.rfile.readline()
                    return data
                data += self.rfile.read(size)
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get('Content-Length') or 0))

    def reply(self, code, payload, extra=None, raw=None):
        data = raw if raw is not None else json.dumps(payload).encode()
        self.send_response(code)
        self.send_header('Content-Type', 'application/octet-stream' if raw is not None else 'application/json')
        for key, value in (extra or {}).items():
            self.send_header(key, value)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def not_found(self, tag):
        self.reply(409, {'error_summary': tag + '/not_found/', 'error': {'.tag': tag, tag: {'.tag': 'not_found'}}})

    def do_POST(self):
        data = self.body()
        if not self.headers.get('Authorization', '').startswith('Bearer ') or len(self.headers['Authorization']) < 8:
            return self.reply(401, {'error_summary': 'invalid_access_token/', 'error': {'.tag': 'invalid_access_token'}})
        route = self.path.split('?')[0]
        arg = json.loads(self.headers.get('Dropbox-API-Arg') or (data.decode() if data and route.endswith(('get_metadata', 'list_folder')) else '{}'))
        path = arg.get('path', '')
        if route == '/2/files/upload':
            os.makedirs(os.path.dirname(local(path)), exist_ok=True)
            with open(local(path), 'wb') as f:
                f.write(data)
            return self.reply(200, metadata(path))
        if route == '/2/files/download':
            if not os.path.isfile(local(path)):
                return self.not_found('path')
            with open(local(path), 'rb') as f:
                content = f.read()
            return self.reply(200, None, {'Dropbox-API-Result': json.dumps(metadata(path))}, content)
        if route == '/2/files/get_metadata':
            return self.reply(200, metadata(path)) if os.path.exists(local(path)) else self.not_found('path')
        if route == '/2/files/list_folder':
            if not os.path.isdir(local(path)):
                return self.not_found('path')
            entries = [metadata(path.rstrip('/') + '/' + n) for n in sorted(os.listdir(local(path)))]
            return self.reply(200, {'entries': entries, 'cursor': 'stub', 'has_more': False})
        self.reply(400, {'error_summary': 'unsupported_route/', 'error': {'.tag': 'other'}})

    def log_message(self, *args):
        pass


if __name__ == '__main__':
    ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
