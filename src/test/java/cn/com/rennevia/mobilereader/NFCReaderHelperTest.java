/*
 * Tests NFCReaderHelper under Robolectric with NFC hardware reported present and a fresh
 * NfcAuthServer running for each test. The helper reports outcomes by posting Messages to a
 * main-looper Handler, which records each one as "what:obj" in messages; awaitMessages then idles
 * the looper until enough have arrived. The tests cover an auth refusal that wipes the saved
 * reader config, reading a tag UID, parsing a hex card block, and FileStorageHelper's write,
 * append, read and delete.
 */
package cn.com.rennevia.mobilereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.com.rennevia.mobilereader.decode.FileStorageHelper;
import cn.com.rennevia.mobilereader.mediator.ShareReferenceSaver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubs.server.NfcAuthServer;

@RunWith(RobolectricTestRunner.class)
public class NFCReaderHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by handleMessage on the main looper in arrival order, so tests pick messages by
     * index.
     */
    private final List<String> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message msg) { messages.add(msg.what + ":" + msg.obj); }
    };
    private NfcAuthServer server;

    @Before
    public void setUp() throws Exception {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // Started before and stopped after every test, so the server's requests list only holds
        // that test's traffic.
        server = new NfcAuthServer().start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls at most 200 times with 25 ms sleeps, about 5 s, and returns quietly on timeout; the
     * caller's get(i) or assertion then fails instead. Idling first delivers messages posted from
     * the helper's other threads.
     */
    private void awaitMessages(int count) throws InterruptedException {
        for (int i = 0; i < 200 && messages.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private static Intent tagIntent(byte[] id) {
        // A mock tag with the given UID and no tech lists or extras, packed into the intent the
        // way a discovered tag is delivered.
        Tag tag = Tag.createMockTag(id, new int[0], new Bundle[0], 0L);
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    @Test
    public void authRefusalClearsConfigAndReadingThenLacksIt() throws Exception {
        // Config the refusal is expected to wipe: after the 999 refusal message each of these keys
        // loads back empty.
        ShareReferenceSaver.save(app, "nfc_ip", "10.1.2.3");
        ShareReferenceSaver.save(app, "nfc_port", "7000");
        ShareReferenceSaver.save(app, "nfc_deviceId", "W1");

        NFCReaderHelper helper = new NFCReaderHelper(app, handler, "demo-key", "demo-secret", false);
        awaitMessages(1);

        assertEquals("999:" + NfcAuthServer.REFUSAL, messages.get(0));
        assertTrue(server.requests.get(0).startsWith("/nfcreader/public/auth/validate {"));
        assertEquals("", ShareReferenceSaver.load(app, "nfc_ip"));
        assertEquals("", ShareReferenceSaver.load(app, "nfc_port"));
        assertEquals("", ShareReferenceSaver.load(app, "nfc_deviceId"));

        // With the config gone, reading a card returns null and posts a second 999 message, which
        // is why the awaited count rises to 2.
        assertNull(helper.readCardWithIntent(tagIntent(new byte[]{4, 1, 2, 3})));
        awaitMessages(2);
        assertEquals("999:通过授权码未获取到必要的配置信息", messages.get(1));
    }

    @Test
    public void readsTheTagUidInHex() throws Exception {
        NFCReaderHelper helper = new NFCReaderHelper(app, handler, "demo-key", "demo-secret", false);

        // The UID is hex-encoded in upper case with two digits per byte, leading 0x04 included: 7
        // bytes give 14 characters.
        assertEquals("04A1B2C3D4E5F6", helper.readCardUUId(tagIntent(new byte[]{4, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4, (byte) 0xE5, (byte) 0xF6})));

        // Hardware is switched off after the helper is built, and the next read returns null with
        // a 999 message; 2 messages are awaited because the constructor's auth reply also arrives.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        assertNull(helper.readCardUUId(tagIntent(new byte[]{4, 1, 2, 3})));
        awaitMessages(2);
        assertTrue(messages.contains("999:不支持NFC"));
    }

    /** A card block: preamble, status, text and photo lengths, 256 bytes of UCS-2 text, the photo. */
    private static String cardBlock() {
        // 1301 bytes become 2602 hex characters; the 14-byte header is copied first and the text
        // fields start right after it at offset 14.
        byte[] block = new byte[1301];
        byte[] header = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69, 0x05, 0x08, 0, 0, (byte) 0x90, 0x01, 0x00, 0x04, 0x00};
        System.arraycopy(header, 0, block, 0, header.length);
        String[] fields = {"张三", "1", "01", "19900101", "北京市东城区示例路1号", "110101199001011234", "北京市公安局东城分局", "20200101", "20300101"};
        // Field widths in bytes; each field is padded with spaces to half its width in characters
        // because UTF-16LE spends two bytes per character, e.g. a 30-byte field holds 15
        // characters. The widths sum to 220, so bytes 234 to 1300 stay zero.
        int[] sizes = {30, 2, 4, 16, 70, 36, 30, 16, 16};
        int pos = 14;
        for (int i = 0; i < fields.length; i++) {
            StringBuilder padded = new StringBuilder(fields[i]);
            while (padded.length() < sizes[i] / 2) padded.append(' ');
            byte[] bytes = padded.toString().getBytes(StandardCharsets.UTF_16LE);
            System.arraycopy(bytes, 0, block, pos, bytes.length);
            pos += sizes[i];
        }
        StringBuilder hex = new StringBuilder();
        // Masking with 0xFF keeps bytes such as 0xAA, negative in Java, from being formatted as
        // sign-extended values.
        for (byte b : block) hex.append(String.format("%02X", b & 0xFF));
        return hex.toString();
    }

    @Test
    public void parsesPersonInfoFromACardBlock() throws Exception {
        NFCReaderHelper helper = new NFCReaderHelper(app, handler, "demo-key", "demo-secret", false);
        String block = cardBlock();

        UserInfo info = helper.parsePersonInfo(block);

        assertEquals("张三", info.name);
        // The sex field is written as "1" and comes back as the expected text, so parsing maps the
        // code instead of copying it.
        assertEquals("男", info.sex);
        assertEquals("19900101", info.birthday);
        assertEquals("北京市东城区示例路1号", info.address);
        assertEquals("110101199001011234", info.idNumber);
        assertEquals("20300101", info.validEnd);
        // Dropping the last two hex characters, one byte short of the full block, already makes
        // parsing return null.
        assertNull(helper.parsePersonInfo(block.substring(0, 2600)));
        // the photo decoder is licensed: its stand-in refuses
        assertNull(NFCReaderHelper.decodeImagexxxNew(block));
        assertEquals("解码图片失败", ShadowToast.getTextOfLatestToast());
        awaitMessages(1); // the constructor's auth check answers
    }

    @Test
    public void fileStorageHelperWritesAppendsAndReadsTheAppsFiles() throws Exception {
        FileStorageHelper files = new FileStorageHelper(app);

        // The file starts as "abc"; the expected contents show the range call appends the single
        // byte at offset 1 of "xdy", giving "abcd".
        files.writeFile("card.txt", "abc", false);
        files.writeFileRange("card.txt", "xdy".getBytes(StandardCharsets.UTF_8), 1, 1, true);

        byte[] read = new byte[8];
        // readFile returns the byte count, 4, into an 8-byte buffer, so only the first 4 bytes are
        // decoded.
        assertEquals(4, files.readFile("card.txt", read));
        assertEquals("abcd", new String(read, 0, 4, StandardCharsets.UTF_8));
        // The short-circuit && means deletion is only attempted when the file exists.
        assertTrue(files.fileExists("card.txt") && files.deleteFile("card.txt"));
    }
}
