/*
 * Reads and updates fixed-size records in one open dictionary file; a trie node's words are the
 * run of length records starting at a byte offset. getWords pages through a run and can also
 * return frequencies. getCharsFor filters a two-character run by its first character.
 * insertCharacter raises one record's frequency and moves it ahead of records with lower
 * frequency. Each public method seeks before reading, so the file pointer left by an earlier call
 * does not matter.
 */
package org.evtator.dictionary;

import org.evtator.util.LogUtil;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * 字库数据文件.
 * <p/>
 * 每条记录为keyLength个gb2312汉字, 后接2字节词频(低字节在前).
 */
public final class PhraseData {

    /**
     * Opened by the caller and held open for this object's lifetime; it is closed only in
     * finalize.
     */
    private RandomAccessFile file;
    /**
     * Characters per record: TrieLexicon passes 1 for the single-character file and 2 for the word
     * file.
     */
    private int keyLength;
    private int recordSize;

    public PhraseData(RandomAccessFile file, int keyLength) {
        this.file = file;
        this.keyLength = keyLength;
        // Each character takes 2 gb2312 bytes, plus 2 frequency bytes: keyLength 1 gives 4-byte
        // records, keyLength 2 gives 6.
        recordSize = (keyLength + 1) * 2;
    }

    /**
     * Joins two bytes, low byte first, into an unsigned value from 0 to 65535; masking stops sign
     * extension, e.g. bytes 0xFF, 0x01 give 511.
     */
    private static int readShortAt(byte[] b, int at) {
        return ((b[at] & 0xFF) | ((b[at + 1] & 0xFF) << 8));
    }

    /**
     * 读取指定位置的汉字, 并将其词频加一后按词频前移.
     *
     * @param offset 该trie节点在文件中的字节偏移
     * @param length 词语数目
     * @param at     在该trie节点构成的候选词列表中位置
     * @return 该位置的汉字. at超出列表时返回null.
     */
    public final Character insertCharacter(int offset, int length, int at) throws LookupException {
        Character character = null;
        if (at < length)
            try {
                byte[] buffer = new byte[recordSize];
                file.seek(at * recordSize + offset);
                file.read(buffer);
                // Decodes the last key character (the 2 bytes just before the frequency), so on
                // the pair file this is the word's second character.
                character = new String(buffer, recordSize - 4, 2, "gb2312").charAt(0);
                // 频率+1
                int freq = readShortAt(buffer, recordSize - 2);
                // A frequency already at 0xFFFF is left alone; then nothing is written or moved,
                // but the character is still returned.
                if (freq < 0xFFFF) {
                    freq++;
                    buffer[recordSize - 2] = (byte) (freq & 0xFF);
                    buffer[recordSize - 1] = (byte) ((freq >> 8) & 0xFF);
                    // 插入排序, 向前
                    byte[] previous = new byte[recordSize];
                    // Walks toward the start of the run. Each read of slot at-1 leaves the file
                    // pointer at slot at, so the following write moves that record back one place.
                    // Example: frequencies 9,5,5 with at=2 rising to 6 copy slot 1 into slot 2,
                    // stop at 9, and write into slot 1, giving 9,6,5.
                    for (; at > 0; at--) {
                        file.seek((at - 1) * recordSize + offset);
                        file.read(previous);
                        // Stopping on equal frequency keeps the raised record behind records that
                        // already have its count.
                        if (freq <= readShortAt(previous, recordSize - 2))
                            break;
                        file.write(previous);
                    }
                    // buffer已经保存了要插入的记录
                    // 写回buffer
                    file.seek(at * recordSize + offset);
                    // Slot at is now free: it is either the original position or the one vacated
                    // by the last shift.
                    file.write(buffer);
                }
            } catch (IOException e) {
                throw new LookupException("读写字库文件错误");
            }
        return character;
    }

    /**
     * 获取所有以c1开头的词语的c2.
     *
     * @param offset 偏移量
     * @param length 词语数目
     * @param c1     要筛选的首字
     * @return 以c1为首字的词语的第二个字; 没有时返回null.
     */
    public final Character[] getCharsFor(int offset, int length, Character c1) throws LookupException {
        ArrayList<Character> charList = new ArrayList<>();
        byte[] buffer = new byte[recordSize];
        try {
            // One seek, then length sequential reads, each advancing by recordSize through the
            // run.
            file.seek(offset);
            for (int i = 0; i < length; i++) {
                file.read(buffer);
                // Decodes only the key bytes and skips the frequency. charAt(1) needs a
                // two-character key, so TrieLexicon calls this only on the pair file.
                String word = new String(buffer, 0, keyLength * 2, "gb2312");
                if (c1.equals(word.charAt(0))) {
                    charList.add(word.charAt(1));
                }
            }
            Character[] result;
            // No match gives null rather than an empty array, and callers test for null.
            if (charList.isEmpty()) {
                result = null;
            } else {
                result = charList.toArray(new Character[0]);
            }
            return result;
        } catch (IOException e) {
            throw new LookupException("字库文件错误", e);
        }
    }

    /**
     * 查询本数据文件由(offset, length)指定的trie节点的候选词.
     *
     * @param offset    偏移量
     * @param length    有效项数目
     * @param begin     第一项在列表中的位置
     * @param numWanted 获取的列表长度
     * @param scores    可选参数, 非空时填充词频
     * @return 本trie节点的候选词列表. 读取出错时返回已读取的部分.
     */
    public final String[] getWords(int offset, int length,
                                   int begin, int numWanted, int[] scores) {
        LogUtil.debug("PhraseData", "PhraseData.getWords, offset: " + offset + ", " +
                        "length: " + length + ", start: " + begin + ", size: " + numWanted);

        String[] words = null;
        // A start at or past the end of the run yields null.
        if (begin >= length) {
            // pass
        } else {
            // Clamps to the records that remain, e.g. length 10, begin 8, numWanted 5 reads 2.
            if (length - begin < numWanted) {
                numWanted = length - begin;
            }
            words = new String[numWanted];
            // Sized to the key bytes only, so new String decodes exactly the key; the 2 frequency
            // bytes are then read into its first two slots.
            byte[] buffer = new byte[recordSize - 2];
            LogUtil.debug("PhraseData", buffer[0] + "");
            LogUtil.debug("PhraseData", buffer[1] + "");

            // Any failure, including the LookupException thrown just inside, ends reading here,
            // and the array keeps null in the slots not yet filled.
            try {
                try {
                    file.seek(begin * recordSize + offset);
                    for (int i = 0; i < numWanted; i++) {
                        file.read(buffer);
                        words[i] = new String(buffer, "gb2312");
                        file.read(buffer, 0, 2);
                        // When scores is given, it needs at least as many slots as the clamped
                        // numWanted.
                        if (scores != null)
                            scores[i] = readShortAt(buffer, 0);
                    }
                } catch (IOException e) {
                    throw new LookupException("字库文件错误", e);
                }
            } catch (Throwable e) {
                // 出错时忽略, 返回已读取的部分
            }
        }
        return words;
    }

    /**
     * 释放资源.
     */
    @Override
    protected final void finalize() throws Throwable {
        // The file handle is released only when the object is garbage-collected.
        super.finalize();
        file.close();
    }

}
