/*
 * Robolectric unit tests that each exercise one small helper on its own: generic type capture in
 * TypeToken, the two hex encoders, the choice of camera preview size, JPEG-to-Base64 encoding, and
 * drawing a VoiceLineView created without XML attributes.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.util.Base64;

import com.alvenex.zhangjinggao.media.PreviewSizeHelper;
import com.alvenex.zhangjinggao.record.VoiceLineView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.ParameterizedType;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.codec.HexCodec;
import app.usb.HexEncoder;
import imaging.encode.BitmapEncoder;
import reflect.typetoken.TypeToken;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    @Test
    public void typeTokenKeepsTheGenericType() {
        // The anonymous subclass is what lets the token read its generic type argument at run
        // time.
        TypeToken<Map<String, List<Integer>>> token = new TypeToken<Map<String, List<Integer>>>() {};

        assertSame(Map.class, token.getRawType());
        assertEquals(List.class, ((ParameterizedType) ((ParameterizedType) token.getType()).getActualTypeArguments()[1]).getRawType());
        assertEquals("java.util.Map<java.lang.String, java.util.List<java.lang.Integer>>", token.toString());
        // Two separate anonymous instances are equal, so equality compares the captured type, not
        // identity or class.
        assertEquals(token, new TypeToken<Map<String, List<Integer>>>() {});
    }

    @Test
    public void hexCodecs() {
        // 0xF0 and 0xFF are negative as Java bytes; the expected text shows that both encoders
        // treat them as unsigned.
        byte[] bytes = {0x0A, 0x1F, (byte) 0xF0, (byte) 0xFF};

        assertEquals("0a1ff0ff", HexCodec.bytesToHex(bytes));
        assertEquals("0a1ff0ff", HexCodec.bytesToHexDigits(bytes));
        // An empty array gives null, not an empty string.
        assertNull(HexCodec.bytesToHexDigits(new byte[0]));
        assertEquals("0A1FF0FF", HexEncoder.toHex(bytes));
        // The spaced form puts a space after every byte, the last one included.
        assertEquals("0A 1F F0 FF ", HexEncoder.toHexSpaced(bytes));
        assertEquals("", HexEncoder.toHex(null));
    }

    @Test
    public void previewSizeMatchesRatioFirstThenNearestHeight() {
        // Camera.Size is an inner class, so a Camera instance is needed only to construct the
        // sizes; it is released before the helper runs.
        Camera camera = Camera.open();
        Camera.Size wide = camera.new Size(1280, 720);
        Camera.Size large = camera.new Size(800, 600);
        Camera.Size small = camera.new Size(320, 240);
        Camera.Size square = camera.new Size(400, 400);
        camera.release();

        // The 640x480 target is 4:3. small and large share that ratio and wide does not; large's
        // height of 600 is 120 away from 480 while small's 240 is 240 away, so large wins.
        assertSame(large, PreviewSizeHelper.chooseBestPreviewSize(null, Arrays.asList(wide, small, large), 640, 480));
        // Neither size is 4:3, so the nearest height decides: 400 is 80 away from 480, while 720
        // is 240 away.
        assertSame(square, PreviewSizeHelper.chooseBestPreviewSize(null, Arrays.asList(wide, square), 640, 480));
        // With large alone in the first list and only small as a candidate, the helper returns
        // null.
        assertNull(PreviewSizeHelper.chooseBestPreviewSize(Arrays.asList(large), Arrays.asList(small), 640, 480));
    }

    /**
     * Native graphics mode makes Robolectric really compress and decode the JPEG, so its size and
     * MIME type can be checked.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bitmapEncoderGivesBase64Jpeg() {
        Bitmap bitmap = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);

        byte[] jpeg = Base64.decode(BitmapEncoder.encodeJpegBase64(bitmap, 90), Base64.DEFAULT);
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);

        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(16, decoded.getWidth());
        assertEquals(12, decoded.getHeight());
        assertNull(BitmapEncoder.encodeJpegBase64(null, 90));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void voiceLineViewMadeInCodeDrawsItsWave() {
        VoiceLineView view = new VoiceLineView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 200, 100);
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);

        view.draw(new Canvas(bitmap));

        assertEquals(Color.BLACK, bitmap.getPixel(100, 50)); // the mid line
    }
}
