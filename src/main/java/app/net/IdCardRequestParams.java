/*
 * Collects the inputs for an ID card OCR request and returns them as the two maps the OCR SDK asks
 * for. `getFileParams` supplies the image under the key image. `getStringParams` turns the side,
 * photo flag and two booleans into text values. Callers set the fields first, then the SDK reads
 * both maps.
 */
package app.net;

import com.baidu.ocr.sdk.model.IDCardParams;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class IdCardRequestParams extends IDCardParams {
    private File imageFile;
    private String idCardSide;
    private boolean detectDirection;
    /**
     * Starts at 20 unless setImageQuality changes it. It is read through getImageQuality and is
     * not put into the string map.
     */
    private int imageQuality = 20;
    private boolean detectRisk;
    private String detectPhoto;

    public void setDetectPhoto(String detectPhoto) {
        this.detectPhoto = detectPhoto;
    }

    @Override
    public boolean isDetectDirection() {
        return detectDirection;
    }

    @Override
    public void setDetectDirection(boolean detectDirection) {
        this.detectDirection = detectDirection;
    }

    @Override
    public String getIdCardSide() {
        return idCardSide;
    }

    @Override
    public void setIdCardSide(String idCardSide) {
        this.idCardSide = idCardSide;
    }

    @Override
    public File getImageFile() {
        return imageFile;
    }

    @Override
    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    @Override
    public void setDetectRisk(boolean detectRisk) {
        this.detectRisk = detectRisk;
    }

    @Override
    public int getImageQuality() {
        return imageQuality;
    }

    @Override
    public void setImageQuality(int imageQuality) {
        this.imageQuality = imageQuality;
    }

    @Override
    public Map<String, File> getFileParams() {
        // A new map is built on each call. A null imageFile is stored as a null value, because
        // HashMap allows null values.
        Map<String, File> fileMap = new HashMap<>();
        fileMap.put("image", imageFile);
        return fileMap;
    }

    @Override
    public Map<String, String> getStringParams() {
        // id_card_side and detect_photo are put even when never set, and then their values are
        // null.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("id_card_side", idCardSide);
        paramMap.put("detect_photo", detectPhoto);
        // Booleans are sent as the text "true" or "false"; an unset flag defaults to false and
        // sends "false".
        if (detectDirection) {
            paramMap.put("detect_direction", "true");
        } else {
            paramMap.put("detect_direction", "false");
        }
        if (detectRisk) {
            paramMap.put("detect_risk", "true");
        } else {
            paramMap.put("detect_risk", "false");
        }
        return paramMap;
    }

}
