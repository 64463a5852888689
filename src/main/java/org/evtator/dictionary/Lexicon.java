package org.evtator.dictionary;

/**
 * Returned arrays are null, not empty, when nothing matches.
 */
public interface Lexicon {

    /**
     * 返回拼音声母的汉字数目.
     */
    int countChars(PinyinInitial initial);

    /**
     * 返回拼音编码开头的词语数目.
     *
     * @param codes 拼音编码数组
     * @return 词语数目
     */
    int countWords(short[] codes);

    /**
     * 返回该声母下从from开始的最多count个常用汉字.
     *
     * @param initial 拼音声母
     * @param from    起始位置
     * @param count   最多返回的数目
     * @return 汉字数组, 没有时返回null.
     */
    String[] getChars(PinyinInitial initial, int from, int count);

    /**
     * 返回拼音编码对应的从from开始的最多count个词语.
     *
     * @param codes 拼音编码数组
     * @param from  起始位置
     * @param count 最多返回的数目
     * @return 词语数组, 没有时返回null.
     */
    String[] getWords(short[] codes, int from, int count);

    /**
     * 获取联想词, 最多3个.
     * 有两个以上编码时取前两个编码的词语; 否则在首编码下查找
     * 第二个字与该声母搭配的二字词, 按词频排序.
     *
     * @param codes Word Codes array.
     * @param initial 拼音声母.
     * @return Words array.
     */
    String[] getSuggestions(short[] codes, PinyinInitial initial);

    /**
     * 根据首字获得所有以它开头的二字词的第二个字.
     */
    Candidate[] getPhrases(Candidate c) throws LookupException;

    /**
     * 根据首字拼音声母和序号获取汉字候选列表.
     *
     * @param initial 首字拼音声母.
     * @param from   从列表第几项开始. 从零计数.
     */
    Candidate[] getCharCandidates(PinyinInitial initial, int from)
            throws LookupException;

    /**
     * 根据caret之前的所有拼音编码获取词语列表
     *
     * @param codes 拼音编码数组
     * @param from  从列表第几项开始. 从零计数.
     */
    Candidate[] getPhraseCandidates(short[] codes, int from)
            throws LookupException;
}
