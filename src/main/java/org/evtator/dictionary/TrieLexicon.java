/*
 * Implements Lexicon with a two-level prefix tree keyed by pinyin codes and two PhraseData record
 * files, one for single characters and one for two-character words. The constructor loads the
 * per-initial common-character table and the tree from files in the app's private directory, and
 * it must finish before any lookup. A root node stands for a first-syllable code and its children
 * for second-syllable codes; each node names an (offset, count) run of records. Word and
 * suggestion queries page through those runs. getPhraseCandidates raises a chosen character's
 * frequency on disk, then getPhrases lists the second characters of words that start with it.
 */
package org.evtator.dictionary;

import android.content.Context;
import android.util.Log;

import org.evtator.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * 基于前缀树的IME词典.
 * 选词时按词频调整字库文件中候选词的顺序.
 */
public class TrieLexicon implements Lexicon {
    /**
     * Used only while constructing, to open the index streams and to locate the record files.
     */
    private Context context;
    /**
     * 以首字拼音编号为下标的前缀树根节点.
     */
    private TrieNode[] rootNodes;

    /**
     * 最常用汉字索引表. 声母索引(charsByInitial)以首字声母为索引.
     */
    private Candidate[][] charsByInitial;

    /**
     * 两个字库文件(单字, 二字词)的随机寻址句柄.
     */
    private PhraseData singleFile, pairFile;

    /**
     * 从应用私有目录加载索引文件(siindex.data, sidata.data, index.data),
     * 并打开字库文件(data1.data, data2.data).
     *
     * @param context Context实例
     * @throws DictException 读取失败
     */
    public TrieLexicon(Context context) throws DictException {
        // The two indexes load first, then the record files open. Any failure aborts construction
        // with a DictException, and LookupException is a subclass of it.
        this.context = context;
        loadCharIndex();
        loadIndex();

        // 打开phrase文件
        try {
            // Opened read-write because insertCharacter writes frequencies back; the second
            // argument is the number of characters per record.
            singleFile = new PhraseData(new RandomAccessFile(
                    this.context.getFilesDir() + "/data1.data", "rw"), 1);

            pairFile = new PhraseData(new RandomAccessFile(
                    this.context.getFilesDir() + "/data2.data", "rw"), 2);
        } catch (FileNotFoundException e) {
            LogUtil.info("Trie", "读取phrase字库文件失败");
            throw new LookupException("读取字库文件失败", e);
        }
    }

    /**
     * 按前序遍历从索引文件递归读取一个节点.
     *
     * @param input  索引文件输入流
     * @param buffer 缓存
     * @return 树节点
     */
    private static TrieNode readNode(DataInputStream input, byte[] buffer)
            throws DictException {
        TrieNode trieNode = new TrieNode();
        try {

            // 4bytes: 低8位为词语数目, 其余为字库偏移量
            int val = input.readInt();
            // The low byte is the word count (0 to 255) and the remaining bits are the byte offset
            // of the node's records, e.g. 0x00012A05 gives count 5 and offset 298.
            trieNode.count = val & 0xFF;
            trieNode.offset = val >> 8;

            // 2bytes子节点数目
            int numChildren = input.readShort();

            // Leaves get null arrays, which findNode, getSuggestions and getPhrases detect by
            // checking keys for null.
            if (numChildren == 0) {
                trieNode.children = null;
                trieNode.keys = null;
            } else {
                trieNode.children = new TrieNode[numChildren];
                trieNode.keys = new short[numChildren];
                // 递归读取、构建子Trie节点
                for (int i = 0; i < numChildren; i++) {
                    // Each child's key comes just before its whole subtree, so the subtrees are
                    // read depth-first in file order.
                    trieNode.keys[i] = input.readShort();
                    trieNode.children[i] = readNode(input, buffer);
                }
            }
        } catch (IOException e) {
            LogUtil.info("Trie", "读取索引文件失败");
            throw new DictException("读取索引文件失败", e);
        }
        return trieNode;
    }

    /**
     * 加载单声母数据
     *
     * @throws DictException 读取错误
     */
    private void loadCharIndex() throws DictException {

        try {
            DataInputStream siindex = new DataInputStream(
                    new BufferedInputStream(context.openFileInput("siindex.data")));
            DataInputStream sidata = new DataInputStream(
                    new BufferedInputStream(context.openFileInput("sidata.data")));

            // Exactly 23 rows are read, one per initial except NO_INITIAL. Each row is stored at
            // its name's ordinal, so siindex may list the initials in any order.
            charsByInitial = new Candidate[23][];
            byte[] b2 = new byte[2];
            byte[] b128 = new byte[128];

            for (int i = 0; i < 23; ++i) {
                // 声母名称长度及名称, 然后是汉字数目
                int c = siindex.readByte();
                // The name is at most 2 bytes, the size of b2, which covers ZH, CH and SH.
                siindex.read(b2, 0, c);
                // A name that is not an enum constant makes valueOf throw
                // IllegalArgumentException, which this method does not catch.
                PinyinInitial initial = PinyinInitial.valueOf(new String(b2, 0, c));
                c = siindex.readByte();
                charsByInitial[initial.ordinal()] = new Candidate[c];
                for (int j = 0; j < charsByInitial[initial.ordinal()].length; ++j) {
                    charsByInitial[initial.ordinal()][j] = new Candidate();
                    // In siindex order, sidata holds for each character 2 gb2312 bytes followed by
                    // a big-endian short pinyin id.
                    sidata.read(b128, 0, 2);
                    charsByInitial[initial.ordinal()][j].character =
                            new String(b128, 0, 2, "gb2312").charAt(0);
                    charsByInitial[initial.ordinal()][j].pinyinId = sidata.readShort();
                }
            }
            siindex.close();
            sidata.close();
        } catch (IOException e) {
            LogUtil.info("Trie", "读取单声母索引数据文件失败");
            throw new DictException("读取单声母索引数据文件失败",
                    e);
        }
    }

    /**
     * 根据拼音编码查找前缀树节点. 只使用前两个编码.
     *
     * @param c 编码数组
     * @return 子树
     */
    private TrieNode findNode(short[] c) {
        // c must be non-empty and c[0] a valid rootNodes index. Codes after the second are
        // ignored, so {a, b, x} finds the same node as {a, b}.
        TrieNode node = rootNodes[c[0]];

        if (node != null && c.length > 1) {
            if (node.keys == null) {
                node = null;
            } else {
                int n = 0;
                // Linear scan, so the child keys need not be sorted.
                for (; n < node.keys.length && c[1] != node.keys[n]; n++) ;
                // 子节点不含c[1]时返回null
                node = n >= node.keys.length ? null : node.children[n];
            }
        }
        return node;
    }

    /**
     * 加载前缀树索引
     *
     * @throws DictException 读取错误
     */
    private void loadIndex() throws DictException {
        DataInputStream index = null;
        try {
            index = new DataInputStream(new BufferedInputStream(
                    context.openFileInput("index.data")));
        } catch (FileNotFoundException e) {
            LogUtil.info("Trie", "读取索引文件失败");
            throw new DictException("读取索引文件失败", e);
        }
        // 读取树节点
        try {
            // The file starts with the number of root records. The array has one extra slot, so a
            // code equal to that count still fits.
            int rootCount = index.readShort();
            // This check runs only when assertions are enabled.
            assert rootCount == 405;
            rootNodes = new TrieNode[rootCount + 1];
            byte[] b32 = new byte[32];
            for (int i = 0; i < rootCount; i++) {
                // Each root record is a short pinyin code followed by its subtree; codes that
                // never appear leave null slots.
                short pinyin = index.readShort();
                Log.d("Trie", "read node for pinyin: " + String.valueOf(pinyin));
                TrieNode node = readNode(index, b32);
                rootNodes[pinyin] = node;
            }
            index.close();
        } catch (IOException e) {
            LogUtil.info("Trie", "读取索引文件失败");
            throw new DictException("读取索引文件失败", e);
        } finally {
            // Also closes the stream on the failure path; after a normal read this is a second
            // close.
            try {
                index.close();
            } catch (IOException e) {
                // 已关闭或关闭失败时忽略
            }
        }
    }

    @Override
    public final int countChars(PinyinInitial initial) {
        Candidate[] candidates = charsByInitial[initial.ordinal()];
        return candidates == null ? 0 : candidates.length;
    }

    @Override
    public final int countWords(short[] c) {
        TrieNode t = this.findNode(c);
        // Word count of the node for the first one or two codes, or 0 when no such node exists.
        return (t == null) ? 0 : t.count;
    }

    @Override
    public final String[] getChars(PinyinInitial initial, int from, int cnt) {
        long startTime = System.currentTimeMillis();
        String[] chars = null;
        // Returns null for a null initial, for a start past the row, or for cnt 0.
        if (initial == null) {
            // pass
        } else {
            Candidate[] candidates =
                    charsByInitial[initial.ordinal()];
            int n = candidates.length;
            if (from >= n) {
                // pass
            } else if (cnt == 0) {
            } else {
                // Returns min(cnt, n - from) characters, e.g. n 10, from 8, cnt 5 gives 2.
                chars = new String[n - from >= cnt ? cnt : n - from];
                for (int i = from; i < from + chars.length; i++)
                    chars[i - from] = candidates[i].character.toString();
                LogUtil.info(
                        "Trie",
                        "getChars " + initial.name() + " cost "
                                + (System.currentTimeMillis() - startTime) + "ms");
            }
        }
        return chars;
    }

    @Override
    public final String[] getWords(short[] c, int from, int cnt) {
        long start = System.currentTimeMillis();
        String[] words = null;
        if (c == null) {
            // pass
        } else {
            // 非空
            TrieNode t = this.findNode(c);
            if (t == null) {
            } else {
                // One code reads the single-character file; two or more codes read the word file,
                // matching findNode's two levels.
                boolean single = c.length == 1;
                words = single ? singleFile.getWords(t.offset, t.count, from, cnt, null)
                        : pairFile.getWords(t.offset, t.count, from, cnt, null);
                LogUtil.info("Trie",
                        "getWords cost " + (System.currentTimeMillis() - start) + "ms");
            }
        }
        return words;
    }

    @Override
    public final String[] getSuggestions(short[] c, PinyinInitial initial) {
        String[] words = null;
        if (c == null) {
            // pass
        } else {
            // With two or more codes, the suggestions are the first three records, in file order,
            // of the node for the first two codes.
            if (c.length >= 2) {
                int MAX_SUGG = 3;
                words = getWords(new short[]{c[0], c[1]}, 0, MAX_SUGG);
            } else {
                // Otherwise only the first code's root is used. Each child whose second-syllable
                // code pairs with initial adds up to three words, together with their frequencies.
                TrieNode t = rootNodes[c[0]];
                if (t == null || t.keys == null) {
                } else {
                    // 与该声母搭配的所有拼音编号
                    short[] fs = InitialFinalTable.table[initial.ordinal()];
                    int n = 3;
                    words = new String[n];
                    int[] scores = new int[n];
                    // -1 marks an empty slot. Real frequencies are 0 or more, so any word found
                    // displaces it.
                    for (int i = 0; i < n; ++i)
                        scores[i] = -1;
                    int[] childScores = new int[n];
                    int i = 0, j, k;
                    for (; i < t.keys.length; ++i) {
                        // Tests whether this child's key is among the codes listed for the
                        // initial.
                        for (j = 0, k = fs.length; j < k && t.keys[i] != fs[j]; ++j)
                            ;
                        if (j < k) {
                            String[] childWords = pairFile.getWords(t.children[i].offset,
                                    t.children[i].count, 0, n, childScores);
                            if (childWords != null) {
                                // 按词频合并到已有结果中
                                String[] merged = new String[words.length];
                                int[] mergedScores = new int[words.length];
                                int i2 = 0, i3 = 0;
                                // Two-way merge of the current top three with the child's list,
                                // both taken as descending by frequency, keeping the three
                                // highest; on a tie the existing word stays. Example: scores
                                // 9,4,-1 merged with a child's 6,2 give 9,6,4.
                                for (int pos = 0; pos < merged.length; pos++) {
                                    if (i3 < childWords.length && scores[i2] < childScores[i3]) {
                                        merged[pos] = childWords[i3];
                                        mergedScores[pos] = childScores[i3];
                                        ++i3;
                                    } else {
                                        merged[pos] = words[i2];
                                        mergedScores[pos] = scores[i2];
                                        ++i2;
                                    }
                                }
                                for (int pos = 0; pos < merged.length; ++pos) {
                                    words[pos] = merged[pos];
                                    scores[pos] = mergedScores[pos];
                                }
                            }
                        }
                    }
                    // No matching child gave any word, so the result is null.
                    if (scores[0] == -1) {
                        words = null;
                    } else {
                        // After merging, empty slots collect at the end, so trailing -1 entries
                        // are cut off: 9,6,-1 gives two words.
                        n = 3;
                        if (scores[2] == -1)
                            n = 2;
                        if (scores[1] == -1)
                            n = 1;
                        if (n == 3) {
                            // pass
                        } else {
                            String[] untrimmed = words;
                            words = new String[n];
                            for (i = 0; i < n; ++i)
                                words[i] = untrimmed[i];
                        }
                    }
                }
            }
        }
        return words;
    }

    @Override
    public final Candidate[] getPhrases(Candidate c) throws LookupException {
        long start = System.currentTimeMillis();
        // c.pinyinId must index rootNodes; the root's children are the possible second syllables.
        TrieNode t = rootNodes[c.pinyinId];
        // 存放二字词的第二个字
        ArrayList<Candidate> secondChars = new ArrayList<>();
        Candidate[] candidates = null;
        if (t == null || t.keys == null) {
            // pass
        } else {
            // 遍历第二个字的拼音
            for (int i = 0; i < t.keys.length; ++i) {
                TrieNode child = t.children[i];

                // Scans the child's whole run in the word file for records that begin with
                // c.character.
                Character[] chars = pairFile.getCharsFor(child.offset, child.count, c.character);
                if (chars == null) {
                } else {
                    for (Character ch : chars) {
                        Candidate c2 = new Candidate();
                        // Each second character is tagged with the child's key, the code of its
                        // own syllable.
                        c2.pinyinId = t.keys[i];
                        c2.character = ch;
                        secondChars.add(c2);
                    }
                }
            }
            // Results follow child order, then record order within each run; nothing matched gives
            // null.
            candidates = secondChars.isEmpty() ? null : secondChars
                    .toArray(new Candidate[0]);
            LogUtil.info("Trie", "phrase " + c.pinyinId + ":" + c.character
                    + " cost " + (System.currentTimeMillis() - start) + "ms");
        }
        return candidates;
    }

    @Override
    public final Candidate[] getCharCandidates(PinyinInitial initial, int from)
            throws LookupException {
        // Takes the from-th common character of the initial and lists the second characters of
        // words starting with it; from past the row gives null.
        return from >= charsByInitial[initial.ordinal()].length ? null
                : getPhrases(charsByInitial[initial.ordinal()][from]);
    }

    @Override
    public final Candidate[] getPhraseCandidates(short[] c, int at)
            throws LookupException {
        long start = System.currentTimeMillis();
        Candidate[] candidates = null;
        TrieNode t = findNode(c);
        if (t == null) {
            // pass
        } else {
            // With one code, at indexes the single-character run. With more, it indexes the word
            // run of the first two codes, and the chosen character is the word's second, tagged
            // with c[1].
            boolean single = c.length == 1;
            Candidate candidate = new Candidate();
            if (single) {
                candidate.pinyinId = c[0];
                // As a side effect the chosen record's frequency rises and it may move forward, so
                // the same at can give a different character next time.
                candidate.character = singleFile.insertCharacter(t.offset, t.count, at);
            } else {
                candidate.pinyinId = c[1];
                candidate.character = pairFile.insertCharacter(t.offset, t.count, at);
            }
            // The chosen character then acts as the first character of the next word lookup.
            candidates = getPhrases(candidate);
            LogUtil.info("Trie",
                    "hit cost " + (System.currentTimeMillis() - start) + "ms");
        }
        return candidates;
    }

}
