#!/usr/bin/env python3
# Writes the texts (/ldf, /EN.MAIN.lng, /EN.CAREER.lng) and sounds (/st, /s) to src/main/resources
# from data/texts.txt and data/sounds.txt. Formats: TextTable.load/processStringFile, SoundBank.loadEntries/openEntry.
import os, struct

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'src', 'main', 'resources')
LANG = 'EN'
GROUPS = ['MAIN', 'CAREER']


def lines(name):
    for line in open(os.path.join(HERE, name), encoding='utf-8'):
        line = line.rstrip('\n')
        if line.strip() and not line.lstrip().startswith('#'):
            yield line


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def texts():
    tables = dict((g, {}) for g in GROUPS)
    for line in lines('texts.txt'):
        group, index, text = (line.split(' ', 2) + [''])[:3]
        tables[group][int(index)] = text.replace('\\n', '\n')
    # /ldf: ignored byte, version 1, code length, code
    write('ldf', bytes([0, 1, len(LANG)]) + LANG.encode('ascii'))
    for group, table in tables.items():
        strings = [table.get(i, '').encode('utf-16-le') for i in range(max(table) + 1)]
        offsets, pos = [], 0
        for s in strings:
            offsets.append(pos)
            pos += len(s)
        offsets.append(pos)
        # two ignored bytes, encoding 1 (UTF-16LE), u16 count, u16 offsets[count+1] (big-endian, MathUtil.pack16)
        head = bytes([0, 0, 1]) + struct.pack('>H', len(strings)) + struct.pack('>%dH' % len(offsets), *offsets)
        write('%s.%s.lng' % (LANG, group), head + b''.join(strings))


def wav(seconds, rate=8000):
    n = int(rate * seconds)
    fmt = struct.pack('<4sIHHIIHH', b'fmt ', 16, 1, 1, rate, rate, 1, 8)
    return b'RIFF' + struct.pack('<I', 4 + len(fmt) + 8 + n) + b'WAVE' + fmt + b'data' + struct.pack('<I', n) + b'\x80' * n


def sounds():
    entries = {}
    for line in lines('sounds.txt'):
        f = line.split()
        entries[int(f[0])] = [int(x, 0) for x in f[1:8]] + [float(f[8])]
    st, s = struct.pack('>h', max(entries) + 1), b''
    for i in range(max(entries) + 1):
        if i not in entries:
            st += b'\xff'  # disabled entry
            continue
        flags, kind, prio, group, nxt, option, alias, seconds = entries[i]
        st += struct.pack('>bbbbbibb', flags, kind, prio, group, nxt, 0, option, alias)
        if seconds > 0:
            blob = wav(seconds)
            assert len(blob) <= 32767
            s += struct.pack('>hh', i, len(blob)) + blob
    write('st', st)
    write('s', s)


if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    texts()
    sounds()
