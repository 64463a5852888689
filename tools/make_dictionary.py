#!/usr/bin/env python3
"""Makes the IME's dictionary files (src/main/assets/*.data) from Debian's pinyin-database.

Usage: python3 tools/make_dictionary.py [/usr/share/pinyin-database/main.db] [src/main/assets]
The pinyin ids are InitialFinalTable.lookup's, read from the table in its source file.
"""
import os, re, sqlite3, struct, sys

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
DB = sys.argv[1] if len(sys.argv) > 1 else '/usr/share/pinyin-database/main.db'
OUT = sys.argv[2] if len(sys.argv) > 2 else os.path.join(ROOT, 'src/main/assets')
JAVA = os.path.join(ROOT, 'src/main/java/org/evtator/dictionary/InitialFinalTable.java')

# PinyinInitial and PinyinFinal in declaration order (the table's rows and columns)
INITIALS = 'B P M F D T N L G K H J Q X R Z C S Y W ZH CH SH NO_INITIAL'.split()
FINALS = ('A O E AI EI AO OU AN EN ANG ENG ER I IA IE IAO IU IAN IN IANG ING U UA UO UAI UI '
          'UAN UN UANG ONG V UE IONG').split()
# the database's s and y ids
S_NAMES = ['NO_INITIAL'] + 'B C CH D F G H J K L M N P Q R S SH T W X Y Z ZH'.split()
Y_NAMES = ('A AI AN ANG AO E EI EN ENG ER I IA IAN IANG IAO IE IN ING IONG IU O ONG OU U UA '
           'UAI UAN UANG UE UI UN UO V').split()
MAX_NODE, MAX_INITIAL = 255, 127


def read_table():
    src = open(JAVA, encoding='utf-8').read()
    src = re.sub(r'//[^\n]*', '', src[src.index('table = {') + 9:src.index('};')])
    rows = [[int(n) for n in re.findall(r'\d+', row)] for row in re.findall(r'\{([^}]*)\}', src)]
    assert len(rows) == len(INITIALS) and all(len(r) == len(FINALS) for r in rows)
    return rows


def main():
    table = read_table()

    def pinyin(s, y):
        return table[INITIALS.index(S_NAMES[s])][FINALS.index(Y_NAMES[y - 24])]

    def gb(text):
        try:
            data = text.encode('gb2312')
        except UnicodeEncodeError:
            return None
        return data if len(data) == 2 * len(text) else None

    db = sqlite3.connect(DB)
    singles = {}  # pinyin id -> {char bytes: freq}
    initial_chars = {}  # initial name -> {char bytes: (freq, pinyin id)}
    for phrase, freq, s0, y0 in db.execute('SELECT phrase, freq, s0, y0 FROM py_phrase_0'):
        code, data = pinyin(s0, y0), gb(phrase)
        if code and data and len(phrase) == 1:
            node = singles.setdefault(code, {})
            node[data] = max(freq, node.get(data, 0))
            chars = initial_chars.setdefault(S_NAMES[s0], {})
            if freq > chars.get(data, (-1, 0))[0]:
                chars[data] = (freq, code)
    pairs = {}  # first pinyin id -> {second pinyin id: {word bytes: freq}}
    for phrase, freq, s0, y0, s1, y1 in db.execute(
            'SELECT phrase, freq, s0, y0, s1, y1 FROM py_phrase_1'):
        code0, code1, data = pinyin(s0, y0), pinyin(s1, y1), gb(phrase)
        if code0 and code1 and data and len(phrase) == 2:
            node = pairs.setdefault(code0, {}).setdefault(code1, {})
            node[data] = max(freq, node.get(data, 0))

    def records(node):
        top = sorted(node.items(), key=lambda r: (-r[1], r[0]))[:MAX_NODE]
        return b''.join(data + struct.pack('<H', min(freq, 0xFFFF)) for data, freq in top), len(top)

    data1, data2 = bytearray(), bytearray()
    index = bytearray(struct.pack('>h', 405))
    for code in range(1, 406):
        recs, count = records(singles.get(code, {}))
        children = pairs.get(code, {})
        index += struct.pack('>hih', code, len(data1) << 8 | count, len(children))
        data1 += recs
        for child in sorted(children):
            recs, count = records(children[child])
            index += struct.pack('>hih', child, len(data2) << 8 | count, 0)
            data2 += recs

    siindex, sidata = bytearray(), bytearray()
    for name in INITIALS[:-1]:
        top = sorted(initial_chars.get(name, {}).items(), key=lambda r: (-r[1][0], r[0]))[:MAX_INITIAL]
        siindex += struct.pack('b', len(name)) + name.encode('ascii') + struct.pack('b', len(top))
        for data, (freq, code) in top:
            sidata += data + struct.pack('>h', code)

    for name, content in (('data1.data', data1), ('data2.data', data2), ('index.data', index),
                          ('siindex.data', siindex), ('sidata.data', sidata)):
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(content)
        print(name, len(content), 'bytes')


if __name__ == '__main__':
    main()
