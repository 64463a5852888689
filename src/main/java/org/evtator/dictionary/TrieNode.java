package org.evtator.dictionary;

/**
 * 前缀树节点.
 * <p/>
 * 子节点以拼音编号为键, 查找时顺序比较.
 */
final class TrieNode {

    /**
     * 下级节点句柄列表.
     * <p/>
     * 为null表示没有下级节点.
     */
    TrieNode[] children;

    /**
     * 子节点数组的键(拼音编号)集合. 该系列键值与children一一对应.
     */
    short[] keys;

    /**
     * 本节点在字库文件中的词语数目.
     */
    int count;

    /**
     * 本节点的词语在字库文件中的起始位置偏移量.
     */
    int offset;

}
