/*
 * Holds the text fields and images read from an identity card. The constructor normalises the
 * eight text fields once, while the other photos and the extra strings are attached later through
 * setters. toString prints only the text fields.
 */
package idcard.model;

import android.graphics.Bitmap;

/**
 * 身份证信息
 */
public class IdentityCard {

    private String name;                // 姓名
    private String sex;                 // 性别
    private String nation;              // 民族
    private String birthday;            // 出生
    private String address;             // 住址
    private String idCardNo;            // 身份号码
    private String issuingAuthority;    // 签发机关
    private String expiryDate;          // 有效期限
    private Bitmap portrait;            // 头像图片
    /**
     * These images start null and are set only through setters, unlike portrait, which comes from
     * the constructor.
     */
    private Bitmap photo;
    private Bitmap photoSmall;
    private Bitmap photoLarge;
    /**
     * Unlike the constructor's fields, the extra strings start null and are stored without
     * trimming.
     */
    private String extraA;
    private String extraB;
    private String extraC;
    private String extraD;
    private int[] wltData;

    /**
     * Each text field is trimmed and null becomes an empty string, so their getters never return
     * null; for example " A " is stored as "A". The portrait is kept as given and may be null.
     */
    public IdentityCard(String name, String sex, String nation, String birthday,
                        String address, String idCardNo, String issuingAuthority,
                        String expiryDate, Bitmap portrait) {
        this.name =                 (name == null)? "" : name.trim();
        this.sex =                  (sex == null)? "" : sex.trim();
        this.nation =               (nation == null)? "" : nation.trim();
        this.birthday =             (birthday == null)? "" : birthday.trim();
        this.address =              (address == null)? "" : address.trim();
        this.idCardNo =             (idCardNo == null)? "" : idCardNo.trim();
        this.issuingAuthority =     (issuingAuthority == null)? "" : issuingAuthority.trim();
        this.expiryDate =           (expiryDate == null)? "" : expiryDate.trim();
        this.portrait = portrait;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getNation() {
        return nation;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAddress() {
        return address;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public String getIssuingAuthority() {
        return issuingAuthority;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public int[] getWltData() {
        return wltData;
    }

    public Bitmap getPortrait() {
        return portrait;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

    public Bitmap getPhotoSmall() {
        return photoSmall;
    }

    public void setPhotoSmall(Bitmap photoSmall) {
        this.photoSmall = photoSmall;
    }

    public void setExtraA(String extraA) {
        this.extraA = extraA;
    }

    public String getExtraB() {
        return extraB;
    }

    public void setExtraB(String extraB) {
        this.extraB = extraB;
    }

    public String getExtraC() {
        return extraC;
    }

    public void setExtraC(String extraC) {
        this.extraC = extraC;
    }

    public void setPhotoLarge(Bitmap photoLarge) {
        this.photoLarge = photoLarge;
    }

    public void setExtraD(String extraD) {
        this.extraD = extraD;
    }

    /**
     * Leaves out every bitmap, the extra strings and wltData, and labels the issuing authority as
     * police.
     */
    @Override
    public String toString() {
        return "IdentityCard{" +
                "name='" + name + '\'' +
                ", sex='" + sex + '\'' +
                ", nation='" + nation + '\'' +
                ", birthday='" + birthday + '\'' +
                ", address='" + address + '\'' +
                ", idCardNo='" + idCardNo + '\'' +
                ", police='" + issuingAuthority + '\'' +
                ", expiryDate='" + expiryDate + '\'' +
                '}';
    }
}
