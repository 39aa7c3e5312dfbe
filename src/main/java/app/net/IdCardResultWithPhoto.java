/*
 * Extends the OCR ID card result with a photo string. toString shows only the photo, not the
 * inherited fields.
 */
package app.net;

import com.baidu.ocr.sdk.model.IDCardResult;

public class IdCardResultWithPhoto extends IDCardResult {
    private String photo;

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    @Override
    public String toString() {
        return "DesignIDCardResult{" +
                "photo='" + photo + '\'' +
                '}';
    }
}
