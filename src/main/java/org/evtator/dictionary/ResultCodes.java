/*
 * Four public static integer result codes, numbered 5501 through 5504.
 */
package org.evtator.dictionary;

public final class ResultCodes {
    public static int codeOne = 5501;
    public static int codeTwo = 5502;
    public static int codeThree = 5503;
    public static int codeFour = 5504;
}
