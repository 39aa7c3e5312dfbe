/*
 * Robolectric tests of LocationActivity's cell readout. Each test grants or withholds fine
 * location and sets up the application's shadow TelephonyManager: an operator string, a serving
 * GsmCellLocation and, optionally, a cell list. It then builds the activity through setup() and
 * either clicks the getLocation button or calls getServingCell. It checks the info text, the
 * serving cell's string, a toast or a permission request. The expected strings show that the
 * serving cell's MCC and MNC come from the operator string, while LAC and CID come from the
 * GsmCellLocation. For example, operator "46000" with LAC 4660 and CID 12345 gives SCell{MCC=460,
 * MNC=0, LAC=4660, CID=12345}.
 */
package com.alvenex.zhangjinggao.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    /**
     * Returns the shadow so a test can go on to set or clear the cell list. A null serving
     * location is passed through as it is, which the second test needs.
     */
    private static ShadowTelephonyManager telephonyAt(String operator, GsmCellLocation serving) {
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setNetworkOperator(operator);
        telephony.setCellLocation(serving);
        return telephony;
    }

    private static GsmCellLocation cell(int lac, int cid) {
        GsmCellLocation serving = new GsmCellLocation();
        serving.setLacAndCid(lac, cid);
        return serving;
    }

    /**
     * Grants the permission to the application, so the activity's permission check passes. The
     * last test leaves this out and expects a permission request instead of a readout.
     */
    private static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void buttonListsChineseGsmAndLteCells() {
        grantLocation();
        ShadowTelephonyManager telephony = telephonyAt("46000", cell(4660, 12345));
        // Builds three cells: a GSM cell and an LTE cell with MCC 460, and an LTE cell with MCC
        // 310. Only the two MCC 460 cells are expected in the info text.
        CellInfo gsm = CellInfoGsmBuilder.newBuilder()
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setMcc("460").setMnc("00").setLac(4660).setCid(12345).build())
                .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-75).build())
                .build();
        CellInfo lte = CellInfoLteBuilder.newBuilder()
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("460").setMnc("01").setTac(2210).setCi(99887).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).build())
                .build();
        CellInfo abroad = CellInfoLteBuilder.newBuilder()
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("310").setMnc("260").setTac(1).setCi(2).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-100).build())
                .build();
        telephony.setAllCellInfo(Arrays.asList(gsm, lte, abroad));

        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        activity.findViewById(com.alvenex.fzpt.R.id.getLocation).performClick();

        TextView info = activity.findViewById(com.alvenex.zhangjinggao.R.id.info);
        // Each listed cell reads MCC,MNC,area,cell,signal and ends with ';'. The GSM cell gives
        // 460,0,4660,12345,-75 from its LAC, CID and RSSI. The LTE cell gives 460,1,2210,99887,-95
        // from its TAC, CI and RSRP. So the MNCs "00" and "01" come out as plain numbers.
        assertEquals("460,0,4660,12345,-75;460,1,2210,99887,-95;", info.getText().toString());
        // The serving cell still takes MNC 0 from the operator "46000", not MNC 01 from the listed
        // LTE cell.
        assertEquals("SCell{MCC=460, MNC=0, LAC=4660, CID=12345}", activity.getServingCell().toString());
    }

    @Test
    public void missingCellLocationIsToldOnTheMainThread() throws Exception {
        grantLocation();
        telephonyAt("46000", null);
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        // The button reads the serving cell on a worker thread.
        LocationActivity.ServingCell[] read = new LocationActivity.ServingCell[1];
        // getServingCell is called off the main thread. The failure toast is only checked after
        // the main looper is idled, so the test expects it to reach the UI through that looper.
        Thread worker = new Thread(() -> read[0] = activity.getServingCell());
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("获取基站信息失败", ShadowToast.getTextOfLatestToast());
        // With no cell location, every field stays 0. String.valueOf turns a null result into
        // "null", so a null fails this check instead of throwing.
        assertEquals("SCell{MCC=0, MNC=0, LAC=0, CID=0}", String.valueOf(read[0]));
    }

    @Test
    public void servingCellWithoutOperatorOrCellListKeepsLacAndCid() {
        grantLocation();
        // An empty operator string and a null cell list leave MCC and MNC at 0, while LAC and CID
        // still come from the GsmCellLocation.
        telephonyAt("", cell(4660, 12345)).setAllCellInfo(null);
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();

        assertEquals("SCell{MCC=0, MNC=0, LAC=4660, CID=12345}", activity.getServingCell().toString());
    }

    @Test
    public void withoutLocationPermissionTheButtonAsksForIt() {
        telephonyAt("46000", cell(4660, 12345));
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        activity.findViewById(com.alvenex.fzpt.R.id.getLocation).performClick();

        // The shadow activity records the last requestPermissions call. Clicking must ask for fine
        // location and leave the serving cell at all zeros.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertEquals("SCell{MCC=0, MNC=0, LAC=0, CID=0}", activity.getServingCell().toString());
    }
}
