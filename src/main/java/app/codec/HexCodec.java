package app.codec;

public class HexCodec {
    /**
     * Convert a given byte array to HEX string.
     * @param b    a byte array
     * @return    a HEX string
     */
    public static String bytesToHex(byte[] b) {
        // Output is lowercase, two digits per byte, so "0a1f" for {0x0A, 0x1F}. A null array
        // throws at b.length, and an empty one gives "".
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            buf.append(byteToHex(b[i]));
        }
        return buf.toString();
    }


    /**
     * Convert a byte to HEX string.
     *
     * @param b    a byte
     * @return    a HEX string
     */
    public static String byteToHex(byte b) {
        // Masking with 0xFF stops sign extension, so byte -1 gives "ff", not "ffffffff".
        String hexString = Integer.toHexString(b & 0xFF);
        // Pads single digits: 0x0A gives "a", which becomes "0a".
        if(hexString.length() == 1){
            hexString = "0" + hexString;
        }
        return hexString;
    }


    public static String bytesToHexDigits( byte[] buf)
    {
        StringBuilder hex=new StringBuilder();
        char[] c=new char[2];
        // Unlike bytesToHex, null or empty input returns null rather than "".
        if (buf == null || buf.length <=0)
        {
            return null;
        }
        for (int i = 0; i < buf.length; i++)
        {
            // byte<<28 >>>28 为低四位  byte<<24 >>>28 为高四位
            c[0] = Character.forDigit((buf[i] >>> 4) & 0x0F,16);
            c[1]= Character.forDigit(buf[i] & 0x0F,16);
            hex.append(c);
        }
        return  hex.toString();
    }
}
