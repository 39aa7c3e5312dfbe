/*
 * Produces a string identifier for the device. On Android 10 and later it uses the ANDROID_ID
 * secure setting. Below that it uses the telephony device id, read as the IMEI on Android 8 and
 * later, and uses ANDROID_ID when the telephony id is null. An empty result is replaced by the MAC
 * address of the wlan0 interface, which is itself empty when that address cannot be read.
 */
package com.alvenex.zhangjinggao.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager

import java.net.NetworkInterface
import java.util.Collections

object DeviceIdUtil {
    /**
     * 获取手机唯一标识
     */

    @SuppressLint("NewApi", "MissingPermission")
    @JvmStatic
    fun getUniqueId(context: Context): String {
        val deviceId: String
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            deviceId =
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } else {
            val tm: TelephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            deviceId = if (tm.deviceId != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    tm.imei
                } else {
                    tm.deviceId
                }
            } else {
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            }
        }
        if (deviceId.isEmpty()) {
            // This is the last fallback, so callers can still get an empty string when no wlan0
            // address is found.
            return getMacAddress();
        }
        return deviceId;
    }


    /**
     * 遍历所有网络接口寻找无线局域网接口。通常是”wlan0″
     */
    private fun getMacAddress(): String {
        try {
            val all: List<NetworkInterface> =
                Collections.list(NetworkInterface.getNetworkInterfaces())
            for (nif in all) {
                // Only an interface named wlan0, in any letter case, is used, and the first match
                // decides the result even when it has no hardware address.
                if (!nif.name.equals("wlan0", ignoreCase = true)) continue
                val macBytes = nif.hardwareAddress ?: return ""
                val mac = StringBuilder()
                for (b in macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon, so bytes 0x0A and
                    // 0xFF build "0A:FF:", and the trailing colon is then removed to give "0A:FF".
                    mac.append(String.format("%02X:", b))
                }
                if (mac.isNotEmpty()) {
                    mac.deleteCharAt(mac.length - 1)
                }
                return mac.toString()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return ""
    }


}
