/*
 * Holds face-recognition SDK settings as public static fields, plus a fixed APK directory path.
 */
package app.config;

/**
 * 人脸识别SDK配置类
 */
public class FaceSdkConfig {

    /**
     * These fields are mutable statics shared across the process, so any assignment changes the
     * value every reader sees.
     */
    public static String apiKey = "YOUR_API_KEY";
    public static String secretKey = "YOUR_SECRET_KEY";
    public static String appName = "YOUR_LICENSE_ID";
    public static String licenseFileName = "idl-license.face-android";
    public static String productName = "YOUR_PRODUCT_LICENSE_ID";
    public static String licenseId = "idl-license.face-android-fzpt.face-android";
    public static String offlineKey = "YOUR_OFFLINE_KEY";
    public static String appId = "YOUR_APP_ID";
    public static String serialNumber = "YOUR_SERIAL_NUMBER";
    public static String deviceKey = "YOUR_DEVICE_KEY";

    /**
     * 获取APK文件目录
     * @return APK目录路径
     */
    public static String getApkDirectory() {
        // The same constant string is returned on every call.
        return "/com.alvenex.security/apk/";
    }
}
