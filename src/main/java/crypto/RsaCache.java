/*
 * Computes two modular powers over one shared modulus from constant inputs, filling each static
 * cache on its method's first call so later calls skip the exponentiation.
 */
package crypto;

import java.math.BigInteger;

public class RsaCache {
    private static byte[] firstCache = null;

    private static byte[] secondCache = null;

    // Lazily computes firstBase^firstExponent mod modulus and caches the result.
    public static byte[] computeFirst() {
        byte[] result = firstCache;
        if (result != null) {
            return result;
        }
        // toByteArray gives big-endian two's complement, so a result with its top bit set gains a
        // leading zero byte, e.g. 128 becomes {0, -128}.
        result = new BigInteger(RsaConstants.firstBase).modPow(new BigInteger(RsaConstants.firstExponent), new BigInteger(RsaConstants.modulus)).toByteArray();
        // Callers receive this same cached array, so altering it changes what later calls return.
        firstCache = result;
        return result;
    }

    // Lazily computes secondBase^secondExponent mod modulus and caches the result.
    public static byte[] computeSecond() {
        byte[] result = secondCache;
        if (result != null) {
            return result;
        }
        result = new BigInteger(RsaConstants.secondBase).modPow(new BigInteger(RsaConstants.secondExponent), new BigInteger(RsaConstants.modulus)).toByteArray();
        secondCache = result;
        return result;
    }
}
