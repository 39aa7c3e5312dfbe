/*
 * Plain public fields with no checks; each is null until set, and CardDecoder.parseText fills all
 * nine.
 */
package cn.com.rennevia.mobilereader;

/**
 * The text fields of an ID card, as CardDecoder parses them.
 */
public class UserInfo
{
	public String name;
	public String sex;
	public String nation;
	public String birthday;
	public String address;
	public String idNumber;
	public String issuer;
	public String validStart;
	public String validEnd;
}
