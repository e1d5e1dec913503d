// Stand-in for the string-hiding helper rxc.internal.operators.CryptoBox: decodes nothing.
package rxc.internal.operators;

public class CryptoBox {

    /** Returns its argument untouched; the hidden strings stay hidden. */
    public static String decrypt(String text) {
        return text;
    }
}
