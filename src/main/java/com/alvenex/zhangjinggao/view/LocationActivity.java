/*
 * Reads mobile cell tower data each time the button is pressed. getServingCell takes MCC and MNC
 * from the network operator string and LAC and CID from the GSM cell location; it runs on a worker
 * thread and only logs its result. scanRunnable runs on the UI thread, walks every CellInfo from
 * getAllCellInfos, and shows the GSM, LTE and WCDMA cells whose MCC is 460 as a
 * semicolon-separated list, while NR cells are only logged. Without location permission both paths
 * return empty results, and only getAllCellInfos also requests the permission.
 */
package com.alvenex.zhangjinggao.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthNr;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.binding.LocationBinding;

import java.util.ArrayList;
import java.util.List;

public class LocationActivity extends BaseActivity {

    private LocationBinding binding;

    ServingCell servingCell = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = LocationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootLayout());

        binding.getLocation.setOnClickListener(new View.OnClickListener() {
      
            @Override
            public void onClick(View v) {
                // The serving-cell lookup runs on a new thread. The neighbor scan below runs
                // directly on the UI thread because it writes to binding.info.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("zzz", "run: "+getServingCell().toString());
                    }
                }).start();


                scanRunnable.run();

            }
        });

    }

    public ServingCell getServingCell() {
        ServingCell servingCell = new ServingCell();
        //获取TelephonyManager（手机信号）管理器
        TelephonyManager phoneMgr;
        phoneMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        //Android6.0需要动态获取权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Either fine or coarse location is enough. If neither is granted, a ServingCell
            // holding zeros is returned and no permission is requested here.
            if (this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.e("Error", "遇到权限问题");
                return servingCell;
            }
        }
        //强制转换为GsmCellLocation位置对象
        GsmCellLocation location=(GsmCellLocation) phoneMgr.getCellLocation();
        // This method runs off the UI thread, so the toast is posted through runOnUiThread. The
        // cell returned then still holds zeros.
        if(null == location){
            runOnUiThread(() -> Toast.makeText(this,"获取基站信息失败", Toast.LENGTH_SHORT).show());
            return servingCell;
        }
        //从运营商代码中解析MCC和MNC
        String operator=phoneMgr.getNetworkOperator();
        // The operator string is the MCC followed by the MNC, so "46001" gives mcc 460 and mnc 1,
        // and "46000" gives mnc 0. An empty string leaves both at 0.
        int mcc = operator.isEmpty() ? 0 : Integer.parseInt(operator.substring(0, 3));
        int mnc = operator.isEmpty() ? 0 : Integer.parseInt(operator.substring(3));
        int cid=location.getCid();
        int lac =location.getLac();
        servingCell.mcc = mcc;
        servingCell.mnc = mnc;
        servingCell.lac = lac;
        servingCell.cid = cid;
        // The cell list only feeds the count that gets logged. When it is null, the serving cell
        // is returned already filled in.
        List<CellInfo> allCellInfo = phoneMgr.getAllCellInfo();
        if(null == allCellInfo){
            return servingCell;
        }
        //获取总数
        StringBuffer totalStr = new StringBuffer();
        totalStr.append("总数 : " + allCellInfo.size() + "\n");

        Log.d("zzz","基站总数: "+allCellInfo.size());
        return servingCell;

    }

    private Runnable scanRunnable = new Runnable(){
        @Override
        public void run() {
            List<CellInfo> allCellInfo = getAllCellInfos();
            CellRecord cellRecord = new CellRecord();
            try{
                String neighborCells="";
                // Each technology keeps its IDs in a different class. GSM and WCDMA provide cid
                // and lac, while LTE provides ci and tac; all of them fill the same
                // mcc,mnc,lac,cid,dbm slots.
                for (CellInfo cellInfo : allCellInfo) {
                    if (cellInfo instanceof CellInfoGsm) {
                        CellInfoGsm gsm = (CellInfoGsm) cellInfo;
                        CellIdentityGsm cellIdentity = gsm.getCellIdentity();
                        int cid = cellIdentity.getCid();
                        int mcc = cellIdentity.getMcc();
                        int mnc = cellIdentity.getMnc();
                        int lac = cellIdentity.getLac();
                        int dbm = gsm.getCellSignalStrength().getDbm();
                        // Only cells with MCC 460 are kept. Each one appends an entry such as
                        // "460,0,4321,12345,-85;" with a trailing semicolon.
                        if(mcc==460){
                            String data=mcc+","+mnc+","+lac+","+cid+","+dbm+";";
                            neighborCells+=data;
                        }

                    } else if (cellInfo instanceof CellInfoLte) {
                        CellInfoLte lte = (CellInfoLte) cellInfo;
                        CellIdentityLte cellIdentity = lte.getCellIdentity();
                        int cid = cellIdentity.getCi();
                        int mcc = cellIdentity.getMcc();
                        int mnc = cellIdentity.getMnc();
                        int dbm = lte.getCellSignalStrength().getDbm();
                        int lac = cellIdentity.getTac();
                        if(mcc==460){
                            String data=mcc+","+mnc+","+lac+","+cid+","+dbm+";";
                            neighborCells+=data;
                        }
                    } else if (cellInfo instanceof CellInfoWcdma) {
                        CellInfoWcdma wcdma = (CellInfoWcdma) cellInfo;
                        CellIdentityWcdma cellIdentity = wcdma.getCellIdentity();
                        int cid = cellIdentity.getCid();
                        int mcc = cellIdentity.getMcc();
                        int mnc = cellIdentity.getMnc();
                        int lac = cellIdentity.getLac();
                        int dbm = wcdma.getCellSignalStrength().getDbm();
                        if(mcc==460){
                            String data=mcc+","+mnc+","+lac+","+cid+","+dbm+";";
                            neighborCells+=data;
                        }
                    }else if (cellInfo instanceof CellInfoNr) {
                        // NR cells give a 64-bit NCI and an SS-RSRP signal value. They are logged,
                        // but not added to the displayed list.
                        CellIdentityNr identityNr=(CellIdentityNr)((CellInfoNr) cellInfo).getCellIdentity();
                        int pci = identityNr.getPci();
                        long cid = identityNr.getNci();
                        int tac = identityNr.getTac();
                        String dbm = ""+((CellSignalStrengthNr)((CellInfoNr) cellInfo).getCellSignalStrength()).getSsRsrp();
                        Log.d("zzz","其他: "+tac+",,"+cid+","+dbm);

                    }
                }
                // Runs even when no cell matched, in which case the text becomes empty.
                binding.info.setText(neighborCells);

            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };

    public List<CellInfo> getAllCellInfos() {
        TelephonyManager tel;
        tel = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.e("Error", "遇到权限问题");
                // Asks for both permissions with request code 0 and returns an empty list, so this
                // press clears the text.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
                return new ArrayList<>();
            }
        }
        return tel.getAllCellInfo();

    }
    /**
     * The four identifiers of the serving cell; all of them stay 0 when a lookup returns early.
     */
    public class ServingCell{
        /*
         * MCC，Mobile Country Code，移动国家代码（中国的为460）；
         */
        public int mcc;
        /*
         * MNC，Mobile Network Code，移动网络码（中国移动为00，中国联通为01）；
         */
        public int mnc;
        /*
         * LAC，Location Area Code，位置区域码；
         */
        public int lac;
        /*
         * CellID，Cell Identity，基站编号；
         */
        public int cid;

        @Override
        public String toString() {
            return "SCell{" +
                    "MCC=" + mcc +
                    ", MNC=" + mnc +
                    ", LAC=" + lac +
                    ", CID=" + cid +
                    '}';
        }
    }
    /**
     * Four text fields, each starting as "none".
     */
    public class CellRecord {
        public String name;
        public String type;
        public String status;
        public String location;

        public CellRecord() {
            this.name = "none";
            this.type = "none";
            this.status = "none";
            this.location = "none";
        }
    }
}
