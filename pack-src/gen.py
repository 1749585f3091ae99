#!/usr/bin/env python3
"""Builds src/main/resources/ from pack-src/manifest.txt (+ text/, script/).

Usage: python3 pack-src/gen.py      (from anywhere; standard library only)
Writes pack/resource0.pak (index), pack/0..N-1 (each byte +8) and the jar-root files.
"""
import os, re, struct, zlib, itertools

SRC = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(SRC, '..', 'src', 'main', 'resources')
FIGHTERS = {}


def expand(word):
    """'{c}' -> eight fighters, '{a|b}' -> alternatives; returns [(name, fighter or None)]."""
    parts = re.split(r'\{([^}]*)\}', word)
    choices = [[(p, None)] if i % 2 == 0 else
               [(f, f) for f in FIGHTERS] if p == 'c' else [(a, None) for a in p.split('|')]
               for i, p in enumerate(parts)]
    res = []
    for combo in itertools.product(*choices):
        res.append((''.join(s for s, _ in combo), next((f for _, f in combo if f), None)))
    return res


def colour(tok, f):
    return int(FIGHTERS[f] if tok == '@' else tok, 16)


def png(w, h, rgb, rows=None, ink=0):
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    raw = b''.join(b'\0' + (r or b'\0' * w) for r in (rows or [None] * h))  # filter 0, palette index
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', rgb.to_bytes(3, 'big') + (ink.to_bytes(3, 'big') if rows else b''))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


FONT = ['111101101101111', '010110010010111', '111001111100111', '111001111001111', '101101111001001',
        '111100111001111', '111100111101111', '111001001001001', '111101111101111', '111101111001111']


def digits(w, h, ink, bg):                  # drawDigits strip: glyphs 0-9 in ten cells of w/10
    cw = w // 10
    s = max(1, min(cw // 4, h // 6))
    x0, y0 = (cw - 3 * s) // 2, (h - 5 * s) // 2
    on = lambda x, y: (x % cw >= x0 and y >= y0 and (x % cw - x0) // s < 3 and (y - y0) // s < 5
                       and FONT[x // cw][(y - y0) // s * 3 + (x % cw - x0) // s] == '1')
    return png(w, h, bg, [bytes(on(x, y) for x in range(w)) for y in range(h)], ink)


def lines_file(lines):                      # readLines: BOM FE FF, UTF-16BE, CRLF
    return b'\xfe\xff' + ''.join(l + '\r\n' for l in lines).encode('utf-16-be')


def script_file(text):                      # readString: s16 char count + UTF-16BE, no BOM
    text = text.replace('\r\n', '\n')
    if not text.endswith('\n'):
        text += '\n'
    data = text.encode('utf-16-be')
    assert len(data) // 2 < 32768
    return struct.pack('>h', len(data) // 2) + data


def midi(program, bpm, notes):              # type-0 SMF, 96 ticks per quarter
    ev = b'\0\xff\x51\x03' + (60000000 // bpm).to_bytes(3, 'big') + b'\0' + bytes([0xc0, program])
    for n in notes:
        ev += bytes([0, 0x90, n, 96, 96, 0x80, n, 0])
    ev += b'\0\xff\x2f\0'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(ev)) + ev


def stage(rows, cols, cell):                # loadStage: 2 layers, tiles s16, collision s8
    head = struct.pack('>HHBB', rows, cols, cell, cell)
    return b'\x02' + head + b'\0\0' * rows * cols + head + b'\0' * rows * cols


def anim(fmt, lines):
    mods, frames, seqs = [], [], []
    for l in lines:
        k, *a = l.split()
        if k == 'm':
            mods.append([int(x) for x in a])
        elif k == 'f':
            boxes = [[int(x) for x in b.split(',')] for b in a[:2]]
            parts = [[int(x) for x in p.split(':')] + [0] * (4 - p.count(':') - 1) for p in a[2:]]
            frames.append((boxes, parts))   # part = module, dx, dy[, flags]
        else:
            steps = [tuple(int(x) for x in s.split(':')) for s in a]
            seqs += [steps] * (int(k[2:]) if k.startswith('s*') else 1)
    b = b'\x03\0' if fmt == 'ani' else b''
    b += struct.pack('>H', len(mods)) + b''.join(struct.pack('>HHHBB', *m) for m in mods)
    b += struct.pack('>H', len(frames))
    if fmt == 'ani':
        for boxes, parts in frames:
            b += struct.pack('>8bB', *boxes[0], *boxes[1], len(parts))
            b += b''.join(struct.pack('>hbbb', m, fl, dx, dy) for m, dx, dy, fl in parts)
    else:
        b += b''.join(struct.pack('>8h', *bx[0], *bx[1]) for bx, _ in frames)
        for _, parts in frames:
            b += struct.pack('>b', len(parts))
            b += b''.join(struct.pack('>4h', m, fl, dx, dy) for m, dx, dy, fl in parts)
    b += struct.pack('>H', len(seqs))
    for s in seqs:
        assert 0 < len(s) < 128 and all(f < len(frames) for f, _ in s)
        b += struct.pack('>B', len(s)) + b''.join(struct.pack('>hb', f, d) for f, d in s)
    return b


def main():
    pack, root = [], {}
    rd = lambda *p: open(os.path.join(SRC, *p), encoding='utf-8').read()
    lines = [l.split('#')[0].rstrip() for l in rd('manifest.txt').splitlines()]
    i = 0
    while i < len(lines):
        w = lines[i].split()
        i += 1
        if not w:
            continue
        k = w[0]
        if k == 'fighters':
            FIGHTERS.update(x.split('=') for x in w[1:])
        elif k in ('png', 'root'):
            for name, f in expand(w[1]):
                wd, ht = map(int, w[2].split('x'))
                data = png(wd, ht, colour(w[3], f))
                if k == 'png':
                    pack.append((name, data))
                else:
                    root[name] = data
        elif k == 'digits':
            wd, ht = map(int, w[2].split('x'))
            pack.append((w[1], digits(wd, ht, colour(w[3], None), colour(w[4], None))))
        elif k == 'text':
            pack.append((w[1], lines_file(rd('text', w[1]).splitlines())))
        elif k == 'story':
            tmpl = [l for l in rd('text', 'story.tmpl').splitlines() if not l.startswith('#')]
            p = w[1][2:-4]
            pack.append((w[1], lines_file([t.format(P=p, E=e, N=n + 1)
                                           for n, e in enumerate(w[2:]) for t in tmpl])))
        elif k == 'script':
            pack.append((w[1], script_file(rd('script', w[-1]))))
        elif k == 'pnc':
            for name, f in expand(w[1]):
                base = w[2].replace('{c}', f or '')
                pack.append((name, lines_file(['%06X' % colour(w[3], f), '%06X' % colour(w[4], f), base])))
        elif k == 'dat':
            for name, _ in expand(w[1]):
                pack.append((name, stage(*map(int, w[2:5]))))
        elif k == 'mid':
            pack.append((w[1], midi(int(w[2]), int(w[3]), [int(n) for n in w[4:]])))
        elif k == 'anim':
            body = []
            while lines[i].strip() != 'end':
                if lines[i].strip():
                    body.append(lines[i])
                i += 1
            i += 1
            data = anim(w[1], body)
            for word in w[2:]:
                pack += [(name, data) for name, _ in expand(word)]
        else:
            raise SystemExit('manifest line %d: unknown kind %r' % (i, k))
    names = [n for n, _ in pack]
    assert len(names) == len(set(names)), 'duplicate pack names'
    d = os.path.join(OUT, 'pack')
    os.makedirs(d, exist_ok=True)
    for f in os.listdir(d):                 # drop stale numbered entries
        if f.isdigit() or f == 'resource0.pak':
            os.remove(os.path.join(d, f))
    head = 4 + sum(2 + len(n.encode()) + 12 for n in names)
    index, off = struct.pack('>hh', head, len(pack)), 0
    for n, (name, data) in enumerate(pack):
        index += struct.pack('>H', len(name.encode())) + name.encode() + struct.pack('>qi', off, len(data))
        off += len(data)
        with open(os.path.join(d, str(n)), 'wb') as fh:
            fh.write(bytes((b + 8) & 255 for b in data))
    with open(os.path.join(d, 'resource0.pak'), 'wb') as fh:
        fh.write(index)
    for path, data in root.items():
        os.makedirs(os.path.dirname(os.path.join(OUT, path)), exist_ok=True)
        with open(os.path.join(OUT, path), 'wb') as fh:
            fh.write(data)
    print('%d pack entries, %d jar-root files' % (len(pack), len(root)))


main()
