// Stand-in for the DingTalk share SDK's api (not served). It answers as a phone without DingTalk:
// the app is not installed, its share API is not supported and nothing can be sent.
package dingtalk;

import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;

public class DingTalkApi {
    private final String appId;

    DingTalkApi(String appId) {
        this.appId = appId;
    }

    public boolean isInstalled() {
        return false;
    }

    public boolean isSupported() {
        return false;
    }

    public boolean sendReq(SendMessageToDD.Req req) {
        return false;
    }
}
