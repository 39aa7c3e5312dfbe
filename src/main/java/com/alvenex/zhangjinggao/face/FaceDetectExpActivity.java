package com.alvenex.zhangjinggao.face;

import com.alvenex.zhangjinggao.view.BaseActivity;

/**
 * Face capture without liveness, opened by faceSignSingle when isOpenLiveness is "0".
 */
public class FaceDetectExpActivity extends BaseActivity {
}
