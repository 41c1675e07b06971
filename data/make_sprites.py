#!/usr/bin/env python3
# Writes the sprite bank (/gt with IT, FN, CO; /c and /f empty), the blank images /000.png ... /675.png and
# /splash.png to src/main/resources from data/sprites.txt. Format: SpriteCache.load / refreshImages.
import os, struct, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'src', 'main', 'resources')
COUNT = 676
OUTLINES = [(0, 0, 0), (200, 40, 40), (40, 140, 40), (40, 60, 200), (160, 100, 20), (140, 40, 160)]


def ids(spec):
    for part in spec.split(','):
        a, _, b = part.partition('-')
        for i in range(int(a), int(b or a) + 1):
            yield i


def read():
    sprites, fonts, colours = {}, {}, {}
    for line in open(os.path.join(HERE, 'sprites.txt'), encoding='utf-8'):
        f = line.split('#')[0].split()
        if not f:
            continue
        if f[0] == 'font':
            fonts[int(f[1])] = [int(x, 0) for x in f[2:7]]
        elif f[0] == 'colour':
            colours[int(f[1])] = int(f[2], 0)
        else:
            cols, rows = int(f[1]), int(f[2])
            ws, hs = [[int(x) for x in v.split(',')] for v in f[3:5]]
            cache, anchor = [int(x) for x in f[5:7]] + [1, 0][len(f[5:7]):]
            for n, i in enumerate(ids(f[0])):
                sprites[i] = (cols, rows, ws[n % len(ws)], hs[n % len(hs)], cache, anchor)
    return sprites, fonts, colours


def png(width, height, cw, ch, colour):
    # palette PNG: index 0 transparent, 1 the outline drawn round every cell
    rows = []
    for y in range(height):
        edge_row = y % ch in (0, ch - 1)
        rows.append(b'\0' + bytes(1 if edge_row or x % cw in (0, cw - 1) else 0 for x in range(width)))

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', bytes((0, 0, 0) + colour)) + chunk(b'tRNS', b'\0')
            + chunk(b'IDAT', zlib.compress(b''.join(rows), 9)) + chunk(b'IEND', b''))


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def bank(*chunks):
    # header 'GT' 0x0501, chunks {int16 id, int16 length, body}, end marker -1
    return struct.pack('>HH', 0x4754, 0x0501) + b''.join(
        struct.pack('>Hh', kind, len(body)) + body for kind, body in chunks) + struct.pack('>h', -1)


def main():
    sprites, fonts, colours = read()
    it = struct.pack('>h', COUNT)
    for i in range(COUNT):
        cols, rows, cw, ch, cache, anchor = sprites[i]
        assert 1 <= cols <= 15 and 1 <= rows <= 15 and cw > 0 and ch > 0, i
        # plain record: type 0, format 0 (.png), grid cols<<4|rows, anchor, refX, refY, cache flags
        it += struct.pack('>bbBbhhh', 0, 0, cols << 4 | rows, anchor, 0, 0, cache)
        write('%03d.png' % i, png(cols * cw, rows * ch, cw, ch, OUTLINES[i % len(OUTLINES)]))
    fn = struct.pack('>h', len(fonts)) + b''.join(struct.pack('>5b', *fonts[i]) for i in range(len(fonts)))
    co = struct.pack('>h', len(colours)) + b''.join(struct.pack('>i', colours[i]) for i in range(len(colours)))
    write('gt', bank((0x4954, it), (0x464E, fn), (0x434F, co)))
    write('c', bank())
    write('f', bank())
    write('splash.png', png(120, 60, 120, 60, OUTLINES[0]))


if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    main()
