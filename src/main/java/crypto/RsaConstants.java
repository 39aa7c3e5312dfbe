/*
 * Holds the five numbers RsaCache reads as package-private static fields with no initial values,
 * so each is null until something assigns it.
 */
package crypto;

/**
 * The numbers RsaCache reads, as decimal strings. They are the app's hidden data: none of them is
 * in this repository, so they stay unset until the data is supplied.
 */
class RsaConstants {
    static String modulus;
    static String firstBase;
    static String firstExponent;
    static String secondBase;
    static String secondExponent;
}
