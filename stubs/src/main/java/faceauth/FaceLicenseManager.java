// Stand-in for the face SDK's offline licence manager (not served). The licence cannot be granted
// here, so init refuses it.
package faceauth;

import android.content.Context;
import android.util.Log;

public class FaceLicenseManager {
    private static final FaceLicenseManager INSTANCE = new FaceLicenseManager();

    public static FaceLicenseManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String licenseId, String licenseFileName) {
        Log.w("FaceLicenseManager", "face licence refused: " + licenseId + " / " + licenseFileName);
    }
}
