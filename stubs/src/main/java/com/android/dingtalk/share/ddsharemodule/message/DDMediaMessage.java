// Stand-in for the DingTalk share SDK (not served): a shared message (title, text, thumbnail, page).
package com.android.dingtalk.share.ddsharemodule.message;

public class DDMediaMessage {
    public String mTitle;
    public String mContent;
    public String mThumbUrl;
    public DDWebpageMessage mMediaObject;
}
