/*
 * Builds a bottom-sheet share dialog and sends a link to WeChat, DingTalk or QQ through each
 * platform's SDK. showShareDialog fills a four-column grid with three ShareItem entries; their
 * order fixes the positions that the click listener switches on. A tap dismisses the dialog and
 * calls the matching share method. WeChat gets a video message when thumbUrl is empty and a
 * webpage message with a loaded thumbnail otherwise, while DingTalk and QQ always get a webpage
 * with the thumbnail URL.
 */
package com.alvenex.zhangjinggao.ddshare;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDWebpageMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;
import com.alvenex.zhangjinggao.R;
import com.alvenex.zhangjinggao.util.AppInstallUtils;
import com.alvenex.zhangjinggao.util.BitmapLoader;
import com.alvenex.zhangjinggao.util.ImageUtils;
import com.alvenex.zhangjinggao.util.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.config.FaceSdkConfig;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;

public class ShareHelper {
    public static void showShareDialog(Context context, String httpUrl, String title, String desc, String thumbUrl) {
        Dialog dialog = new Dialog(context, R.style.DialogTheme);
        // Logged before show, so this prints false; the matching log after show prints the state
        // once the dialog is shown.
        Log.d("compress", "createShareDialog: false是否显示" + dialog.isShowing());
        //填充对话框的布局
        View contentView = View.inflate(context, R.layout.dialog_share, null);
        //初始化控件
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerview);
        TextView cancel = contentView.findViewById(R.id.cancel);

        // List order is the position contract: 0 is WeChat, 1 is DingTalk and 2 is QQ, matching
        // the cases in onItemClick below.
        List<ShareItem> list = new ArrayList<>();
        ShareItem wxShare = new ShareItem();
        wxShare.setTitle("微信");
        wxShare.setIconRes(R.drawable.wx);
        list.add(wxShare);

        ShareItem ddShare = new ShareItem();
        ddShare.setIconRes(R.drawable.dingding);
        ddShare.setTitle("钉钉");
        list.add(ddShare);

        ShareItem qqShare = new ShareItem();
        qqShare.setIconRes(R.drawable.qq);
        qqShare.setTitle("QQ");
        list.add(qqShare);


        // Four columns, so the three entries sit in one row with one free cell.
        GridLayoutManager manager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(manager);
        ShareAdapter adapter = new ShareAdapter(context, list);

        recyclerView.setAdapter(adapter);
        adapter.setListener(new ShareItemListener() {
            @Override
            public void onItemClick(int position) {
                switch (position) {
                    case 0:
                        // The dialog closes before the install check, so when WeChat is missing
                        // only the toast appears and no sheet is left open.
                        dialog.dismiss();
                        if (!AppInstallUtils.isWeChatInstalled(context)) {
                            ToastUtils.showToast(R.string.app_tip_install);
                            return;
                        }
                        // thumbUrl must not be null here or equals throws. An empty string selects
                        // the video share, which uses a bundled icon instead of a loaded one.
                        if (thumbUrl.equals("")) {
                            shareVideoToWeChat(context, httpUrl, title, desc);
                        } else {
                            shareWebpageToWeChat(context, httpUrl, title, desc, thumbUrl);
                        }
                        break;
                    case 1:
                        dialog.dismiss();
                        shareToDingTalk(context, httpUrl, title, desc, thumbUrl);
                        break;
                    case 2:
                        dialog.dismiss();
                        shareToQq(context, httpUrl, title, desc, thumbUrl);
                        break;
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        //将布局设置给Dialog
        dialog.setContentView(contentView);
        //获取对话框所在的窗体
        Window dialogWindow = dialog.getWindow();
        //设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);

        dialogWindow.setWindowAnimations(R.style.main_menu_animStyle);
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        //显示对话框
        dialog.show();
        Log.d("compress", "createShareDialog: false是否显示" + dialog.isShowing());
    }

    /**
     * context must be an Activity, because it is cast for the QQ share call; the result goes to
     * QQShareListener.
     */
    private static void shareToQq(Context context, String httpUrl, String title, String desc, String thumbUrl) {
        Tencent tencent = Tencent.createInstance(FaceSdkConfig.appId, context.getApplicationContext(), "com.alvenex.fzpt.provider");
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", httpUrl);
        params.putString("imageUrl", thumbUrl);
        tencent.shareToQQ((Activity) context, params, new QQShareListener());

    }

    /**
     * Logs cancel and error. onComplete casts the response to JSONObject and passes it to
     * handleResult, which does nothing, so a successful share has no visible effect.
     */
    private static class QQShareListener implements IUiListener {
        @Override
        public void onCancel() {
            Log.d("onCancel", "");
        }

        @Override
        public void onComplete(Object response) {
            handleResult((JSONObject) response);
        }


        @Override
        public void onError(UiError e) {
            Log.d("onError:", "code:" + e.errorCode + ", msg:"
                    + e.errorMessage + ", detail:" + e.errorDetail);
        }

        protected void handleResult(JSONObject obj) {
        }


    }

    /**
     * 分享网页到钉钉
     */
    public static void shareToDingTalk(Context context, String httpUrl, String title, String desc, String thumbUrl) {
        // Sends only when DingTalk is installed and supports the share API; otherwise it shows the
        // install tip. The thumbnail is set only for a non-empty thumbUrl, and a null thumbUrl
        // throws at that check.
        IDDShareApi api = DDShareApiFactory.createDDShareApi(context, FaceSdkConfig.offlineKey, true);
        boolean installed = api.isDDAppInstalled();
        boolean supported = api.isDDSupportAPI();
        if (installed && supported) {

            DDWebpageMessage webpage = new DDWebpageMessage();
            webpage.mUrl = httpUrl;
            DDMediaMessage msg = new DDMediaMessage();
            msg.mMediaObject = webpage;
            msg.mTitle = title;
            msg.mContent = desc;
            if (!thumbUrl.equals("")) {
                msg.mThumbUrl = thumbUrl;
            }
            SendMessageToDD.Req req = new SendMessageToDD.Req();
            req.mMediaMessage = msg;
            api.sendReq(req);
        } else {
            ToastUtils.showToast(R.string.app_tip_install_dd);
        }
    }


    /**
     * Loads the thumbnail before building the request. If loading returns null, the share is
     * abandoned with a toast and no request reaches WeChat.
     */
    public static void shareWebpageToWeChat(Context context, String httpUrl, String title, String desc, String thumbUrl) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        //初始化一个WXWebpageObject对象
        WXWebpageObject weChatPage = new WXWebpageObject();
        weChatPage.webpageUrl = httpUrl;

        //用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(weChatPage);
        msg.title = title;
        msg.description = desc;
        Bitmap thumb = BitmapLoader.loadBitmap(thumbUrl);
        if (thumb == null) {
            Toast.makeText(context, "分享失败，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        //设置缩略图
        msg.thumbData = ImageUtils.compressBitmap(thumb, 35);

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransactionId("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession; //表示发送给好友

        //调用api接口，发送数据到微信
        api.sendReq(req);

    }

    public static void shareVideoToWeChat(Context context, String httpUrl, String title, String desc) {
        /**
         * httpUrl:视频地址
         * title:分享的标题
         * desc:分享的描述
         */
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        WXVideoObject videoObject = new WXVideoObject();
        videoObject.videoUrl = httpUrl;
        WXMediaMessage msg = new WXMediaMessage(videoObject);
        msg.title = title;
        msg.description = desc;
        // The thumbnail always comes from the bundled video_icon drawable, so unlike the webpage
        // path there is no loading step that can abandon the share.
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.video_icon);
        msg.thumbData = ImageUtils.compressBitmap(thumb, 35);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransactionId("video");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }


    /**
     * Builds the type followed by the current millisecond count; for example, type "video" at 1234
     * ms gives "video1234", and a null type gives just the count. Two calls with the same type in
     * the same millisecond produce the same id.
     */
    private static String createTransactionId(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


}
