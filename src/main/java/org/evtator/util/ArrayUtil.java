package org.evtator.util;

public final class ArrayUtil {

    /**
     * Returns the elements of first followed by those of second; a null first counts as empty.
     */
    public static String[] concat(String[] first, String[] second) {
        // second is returned itself, not copied; second may be null only when first is null.
        if (first == null) {
            return second;
        }
        String[] result = new String[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
