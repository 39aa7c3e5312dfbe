// Stand-in for the photo libraries RAW2BMP loads (libHSRAW2BMP, libwlt2bmp; licensed, not served):
// a Robolectric shadow whose decoder refuses.
package stubs.shadows;

import com.example.libdecodewlt.RAW2BMP;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RAW2BMP.class)
public class ShadowRAW2BMP {
    /** Refuses: the decoder's licence is not available. */
    @Implementation
    protected static int HS_RAW2BMP(byte[] b, byte[] bmp, int flag) {
        return -1;
    }
}
