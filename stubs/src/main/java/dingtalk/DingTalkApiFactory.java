// Stand-in for the DingTalk share SDK's api factory (not served).
package dingtalk;

import android.content.Context;

public class DingTalkApiFactory {

    public static DingTalkApi createApi(Context context, String appId, boolean checkSignature) {
        return new DingTalkApi(appId);
    }
}
