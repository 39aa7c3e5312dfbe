// Stand-in for the DingTalk share SDK (not served): a web page to share.
package com.android.dingtalk.share.ddsharemodule.message;

public class DDWebpageMessage {
    public String mUrl;
}
