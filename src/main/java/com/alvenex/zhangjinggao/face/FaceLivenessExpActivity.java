package com.alvenex.zhangjinggao.face;

import com.alvenex.zhangjinggao.view.BaseActivity;

/**
 * Face capture with the liveness actions set in the face SDK's config, opened by faceSignSingle
 * unless isOpenLiveness is "0".
 */
public class FaceLivenessExpActivity extends BaseActivity {
}
