#!/usr/bin/env python3
"""Stand-in for the dictionary server (it can't be had here), on 127.0.0.1:80.

It serves what the app asks of its host, computed from the data folder beside this file
(dict_data/): the resource config, the resource zips, study data and entry ids; it accepts the
app's logs and prints them.

  dict_data/webRes/<name>/...          one web resource a folder
  dict_data/dbRes/<dict>/<name>/...    one dictionary resource a folder; entries are the
                                       *.jsonl files in it, one entry JSON a line

A resource is its folder zipped with the folder name as the first path part of every entry. Its
size is the zip's size in bytes, its unzipsize the unzipped size in whole MB (rounded up, as the
app compares it with the free MB of the sdcard), its md5 the zip's, and its version a number made
from that md5, so that a change of the data gives a new version.

Start it by hand with: python3 stubs/dict_server.py
"""
import hashlib
import io
import json
import os
import random
import sys
import threading
import urllib.parse
import zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA_DIR = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'dict_data')
HOST = 'http://dictionary.example'
RES_URL = HOST + '/res'

_lock = threading.Lock()
_zips = {}


def _files(folder):
    found = []
    for root, _, names in os.walk(folder):
        for name in names:
            found.append(os.path.join(root, name))
    return sorted(found)


def resource(folder):
    """(zip bytes, description) of one resource folder, remade when its files change."""
    files = _files(folder)
    signature = [(f, os.path.getmtime(f), os.path.getsize(f)) for f in files]
    with _lock:
        cached = _zips.get(folder)
        if cached and cached[0] == signature:
            return cached[1], cached[2]
        buf = io.BytesIO()
        unzipped = 0
        base = os.path.dirname(folder)
        with zipfile.ZipFile(buf, 'w', zipfile.ZIP_DEFLATED) as zf:
            for f in files:
                info = zipfile.ZipInfo(os.path.relpath(f, base).replace(os.sep, '/'), (1980, 1, 1, 0, 0, 0))
                info.compress_type = zipfile.ZIP_DEFLATED
                with open(f, 'rb') as fh:
                    data = fh.read()
                unzipped += len(data)
                zf.writestr(info, data)
        data = buf.getvalue()
        md5 = hashlib.md5(data).hexdigest()
        desc = {'name': os.path.basename(folder), 'version': int(md5[:7], 16), 'size': len(data),
                'unzipsize': (unzipped + 1024 * 1024 - 1) // (1024 * 1024), 'md5': md5}
        _zips[folder] = (signature, data, desc)
        return data, desc


def _subfolders(folder):
    if not os.path.isdir(folder):
        return []
    return sorted(n for n in os.listdir(folder) if os.path.isdir(os.path.join(folder, n)))


def dict_types():
    return _subfolders(os.path.join(DATA_DIR, 'dbRes'))


def config():
    web = [resource(os.path.join(DATA_DIR, 'webRes', n))[1] for n in _subfolders(os.path.join(DATA_DIR, 'webRes'))]
    db = {}
    for d in dict_types():
        db[d] = [resource(os.path.join(DATA_DIR, 'dbRes', d, n))[1] for n in _subfolders(os.path.join(DATA_DIR, 'dbRes', d))]
    return {'supportedDictTypes': dict_types(),
            'downloadServer': {'webResUrl': RES_URL, 'dbResUrl': RES_URL},
            'serverInfo': {'linedictDomain': HOST},
            'webRes': web, 'dbRes': db}


def entries(dict_type):
    found = []
    for f in _files(os.path.join(DATA_DIR, 'dbRes', dict_type)):
        if f.endswith('.jsonl'):
            with open(f, encoding='utf-8') as fh:
                found.extend(json.loads(line) for line in fh if line.strip())
    return found


def assembled_id(entry):
    return entry.get('b', '') + str(entry.get('o', '0'))


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def _send(self, code, body, content_type='application/json; charset=utf-8', headers=()):
        if isinstance(body, (dict, list)):
            body = json.dumps(body, ensure_ascii=False)
        if isinstance(body, str):
            body = body.encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(body)))
        for name, value in headers:
            self.send_header(name, value)
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def do_GET(self):
        url = urllib.parse.urlsplit(self.path)
        parts = [p for p in url.path.split('/') if p]
        query = urllib.parse.parse_qs(url.query)
        if len(parts) == 3 and parts[0] == 'android' and parts[2] == 'config.dict':
            return self._send(200, config())
        if parts[:1] == ['res'] and len(parts) >= 5:
            return self._zip(parts[1:])
        if len(parts) == 2 and parts[0] in dict_types():
            if parts[1] == 'selectentrybyids':
                ids = set(','.join(query.get('entry_ids', [''])).split(','))
                return self._send(200, [e for e in entries(parts[0]) if e.get('a') in ids])
            if parts[1] == 'selectwordbookentry':
                level = query.get('wordbook_type', [''])[0]
                size = int(query.get('page_size', ['10'])[0])
                found = [e for e in entries(parts[0]) if str(e.get('h')) == level]
                return self._send(200, random.sample(found, min(size, len(found))))
        if parts in (['ping'], ['download', 'log'], ['stats', 'click'], ['stats', 'pagenotfound']):
            print('log:', self.path, flush=True)
            return self._send(200, 'ok', 'text/plain')
        self._send(404, 'not found', 'text/plain')

    do_HEAD = do_GET

    def do_POST(self):
        parts = [p for p in urllib.parse.urlsplit(self.path).path.split('/') if p]
        length = int(self.headers.get('Content-Length', '0'))
        form = urllib.parse.parse_qs(self.rfile.read(length).decode('utf-8'))
        if len(parts) == 2 and parts[0] in dict_types() and parts[1] == 'getentryid':
            wanted = json.loads(form.get('assembleIds', ['[]'])[0])
            by_id = {assembled_id(e): e.get('a') for e in entries(parts[0])}
            return self._send(200, [{'id1': a, 'id2': by_id[a]} for a in wanted if a in by_id])
        self._send(404, 'not found', 'text/plain')

    def _zip(self, parts):
        # webRes/<name>/<version>/<name>.zip or dbRes/<dict>/<name>/<version>/<name>.zip
        res_type, rest = parts[0], parts[1:]
        if res_type == 'webRes' and len(rest) == 3:
            folder = os.path.join(DATA_DIR, 'webRes', rest[0])
        elif res_type == 'dbRes' and len(rest) == 4 and rest[0] in dict_types():
            folder = os.path.join(DATA_DIR, 'dbRes', rest[0], rest[1])
            rest = rest[1:]
        else:
            return self._send(404, 'not found', 'text/plain')
        if rest[0] not in _subfolders(os.path.dirname(folder)) or rest[2] != rest[0] + '.zip':
            return self._send(404, 'not found', 'text/plain')
        data, desc = resource(folder)
        if rest[1] != str(desc['version']):
            return self._send(404, 'no such version', 'text/plain')
        byte_range = self.headers.get('Range', '')
        if byte_range.startswith('bytes='):
            first, _, last = byte_range[6:].partition('-')
            start = int(first)
            end = min(int(last) if last else len(data) - 1, len(data) - 1)
            if start >= len(data):
                return self._send(416, b'', 'application/zip', [('Content-Range', 'bytes */%d' % len(data))])
            return self._send(206, data[start:end + 1], 'application/zip',
                              [('Content-Range', 'bytes %d-%d/%d' % (start, end, len(data)))])
        self._send(200, data, 'application/zip')

    def log_message(self, fmt, *args):
        sys.stderr.write('dict_server: ' + (fmt % args) + '\n')


if __name__ == '__main__':
    server = ThreadingHTTPServer(('127.0.0.1', 80), Handler)
    print('dictionary server stand-in on 127.0.0.1:80, data in', DATA_DIR, flush=True)
    server.serve_forever()
