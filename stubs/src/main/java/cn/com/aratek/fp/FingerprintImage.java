// Stand-in for the Aratek fingerprint API's image type (not served): callers only pass it on.
package cn.com.aratek.fp;

public class FingerprintImage {
}
