// Stand-in for Baidu OCR SDK (not served): the request of an ID-card recognition.
package com.baidu.ocr.sdk.model;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class IDCardParams {
    public static final String ID_CARD_SIDE_FRONT = "front";
    public static final String ID_CARD_SIDE_BACK = "back";

    private File imageFile;
    private String idCardSide;
    private boolean detectDirection;
    private boolean detectRisk;
    private int imageQuality;

    public boolean isDetectDirection() {
        return detectDirection;
    }

    public void setDetectDirection(boolean detectDirection) {
        this.detectDirection = detectDirection;
    }

    public String getIdCardSide() {
        return idCardSide;
    }

    public void setIdCardSide(String idCardSide) {
        this.idCardSide = idCardSide;
    }

    public File getImageFile() {
        return imageFile;
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public void setDetectRisk(boolean detectRisk) {
        this.detectRisk = detectRisk;
    }

    public int getImageQuality() {
        return imageQuality;
    }

    public void setImageQuality(int imageQuality) {
        this.imageQuality = imageQuality;
    }

    public Map<String, File> getFileParams() {
        Map<String, File> files = new HashMap<>();
        files.put("image", imageFile);
        return files;
    }

    public Map<String, String> getStringParams() {
        Map<String, String> params = new HashMap<>();
        params.put("id_card_side", idCardSide);
        params.put("detect_direction", String.valueOf(detectDirection));
        params.put("detect_risk", String.valueOf(detectRisk));
        return params;
    }
}
