// Stand-in for the DingTalk share SDK (not served): the request that sends a message to DingTalk.
package com.android.dingtalk.share.ddsharemodule.message;

public class SendMessageToDD {

    public static class Req {
        public DDMediaMessage mMediaMessage;
    }
}
