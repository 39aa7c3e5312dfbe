/*
 * decodeData turns the reader's hex text into the raw block; extractPhoto and the two parse
 * methods then read that block at fixed offsets, and the parse methods differ only in where the
 * 256-byte text area begins.
 */
package cn.com.rennevia.mobilereader.decode;

import cn.com.rennevia.mobilereader.UserInfo;

import java.nio.charset.Charset;

/**
 * Reads an ID card's data block as the card reader returns it: a 10-byte preamble and status,
 * then big-endian lengths (text, photo; the newer block adds the fingerprint's), then the text
 * block (256 bytes of UCS-2LE fields), then the photo (wlt).
 */
public class CardDecoder
{
	private static final Charset UCS2 = Charset.forName("UTF-16LE");

	/** Hex text to bytes; null when it is null, of odd length or not hex. */
	public static byte[] decodeData(String hex)
	{
		if (hex == null || hex.length() % 2 != 0) return null;
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++)
		{
			// Character.digit accepts either case, so "0aF3" gives {0x0A, 0xF3}; a character such
			// as 'g' gives -1 and the whole result is null.
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) return null;
			out[i] = (byte) (hi << 4 | lo);
		}
		return out;
	}

	/** The photo (wlt) bytes of a block, or null when the block is too short. */
	public static byte[] extractPhoto(byte[] data)
	{
		if (data == null || data.length < 14) return null;
		int textLen = length(data, 10);
		int photoLen = length(data, 12);
		// The photo directly follows the text: with 0x01 0x00 at 10 and 0x04 0x00 at 12, textLen
		// is 256 and photoLen 1024, so the photo is bytes 270 to 1293 and the block needs at least
		// 1294 bytes.
		int start = 14 + textLen;
		if (photoLen == 0 || data.length < start + photoLen) return null;
		byte[] photo = new byte[photoLen];
		System.arraycopy(data, start, photo, 0, photoLen);
		return photo;
	}

	public static UserInfo parseUserInfo(byte[] data)
	{
		return parseText(data, 14);
	}

	/** The newer block, whose header also gives the fingerprint's length, so the text starts at 16. */
	public static UserInfo parseUserInfoNew(byte[] data)
	{
		return parseText(data, 16);
	}

	private static int length(byte[] data, int pos)
	{
		// Masking with 0xFF stops a byte such as 0x80 from sign-extending, so 0x01 0x80 reads as
		// 384 rather than a negative number.
		return (data[pos] & 0xFF) << 8 | (data[pos + 1] & 0xFF);
	}

	private static UserInfo parseText(byte[] data, int start)
	{
		// Only the fixed 256-byte area is checked, not the length field; for parseUserInfo a
		// 269-byte block gives null and 270 bytes are enough.
		if (data == null || data.length < start + 256) return null;
		UserInfo info = new UserInfo();
		info.name = field(data, start, 30);
		String sex = field(data, start + 30, 2);
		// Codes 1 and 2 become the Chinese labels for male and female; any other code is kept as
		// read.
		info.sex = "1".equals(sex) ? "男" : "2".equals(sex) ? "女" : sex;
		info.nation = field(data, start + 32, 4);
		info.birthday = field(data, start + 36, 16);
		info.address = field(data, start + 52, 70);
		info.idNumber = field(data, start + 122, 36);
		info.issuer = field(data, start + 158, 30);
		info.validStart = field(data, start + 188, 16);
		info.validEnd = field(data, start + 204, 16);
		return info;
	}

	private static String field(byte[] data, int pos, int len)
	{
		// Widths are in bytes, two per character, so the 30-byte name holds 15 characters; trim
		// drops the padding around each value.
		return new String(data, pos, len, UCS2).trim();
	}
}
