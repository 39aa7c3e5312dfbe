/*
 * Static, process-wide fields shared by all code; both stay empty until something assigns them.
 */
package cn.com.rennevia.mobilereader;

/**
 * What the auth server granted on a successful check.
 */
public class AuthInfo
{
	public static String whiteId = "";
	public static String memo2 = "";
}
