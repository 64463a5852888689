package org.evtator.dictionary;

/**
 * 候选汉字列表项.
 * <p/>
 * 该类主要用于一个汉字和上一个汉字共同构成一个2-gram候选词列表.
 */
public final class Candidate {

    /**
     * 本候选字的拼音ID.
     */
    public short pinyinId;

    /**
     * 本候选字.
     */
    public Character character;
}
