/*
 * Parses one card result from JSON holding an info object and a Base64 img field. The photo is
 * decoded lazily: getWltData unpacks img through the native wltUnpack and caches the result, and
 * getPhotoBitmap decodes that into a Bitmap.
 */
package com.lorvevia.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class IdCardRecord
{
    public byte[] wltData;

    public JSONObject info;

    public byte[] imgData;

    public IdCardRecord(String json)
    {
        try
        {
            JSONObject result = new JSONObject(json);

            this.info = result.getJSONObject("info");

            // On a JSON error the exception is only printed, and fields not yet reached stay null.
            this.imgData = Base64.decode(result.getString("img"), Base64.DEFAULT);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
    }

    public JSONObject getInfo()
    {
        return info;
    }

    public byte[] getWltData()
    {
        if(info == null)
        {
            return null;
        }

        // The unpacked bytes are cached after the first call; a null result is retried on the next
        // call.
        if(wltData == null)
        {
            wltData = EidJni.getInst().wltUnpack(imgData);
        }

        return wltData;
    }

    public Bitmap getPhotoBitmap()
    {
        byte[] chImage = this.getWltData();
        if(chImage == null || chImage.length == 0)
        {
            return null;
        }

        // Returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(chImage, 0, chImage.length);
    }

    @Override
    public String toString()
    {
        if(info == null)
        {
            return "";
        }

        return info.toString();
    }
}
