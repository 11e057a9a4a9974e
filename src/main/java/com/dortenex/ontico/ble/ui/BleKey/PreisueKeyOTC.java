/*
 * Keeps the server's pre-issue OTC response for each lock in a private SharedPreferences file
 * named after the lock id plus "preisueOTC", and holds the last value in the static preOTC.
 */
package com.dortenex.ontico.ble.ui.BleKey;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortenex.ontico.ble.application.DongwuApplication;

import org.json.JSONObject;
import org.json.JSONTokener;

public class PreisueKeyOTC
{
    public  static  String  preOTC="";
    public static void setPreisueOTC(String Lockid,String value)
    {
        try
        {
            JSONTokener ot = new JSONTokener(value);
            // If the value is not a JSON object, this cast or the parse throws, so preOTC is reset
            // to empty and nothing is saved.
            JSONObject jsonObject = (JSONObject) ot.nextValue();
            preOTC = jsonObject.optString("PreisueOTC");
            SharedPreferences sp = DongwuApplication.getContext().getSharedPreferences(Lockid + "preisueOTC", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("otc", value);
            editor.commit();
        }
        catch (Exception e)
        {
            preOTC = "";
        }
    }

    public static String getPreisueOTC(String Lockid)
    {
        preOTC="";
        SharedPreferences sp = DongwuApplication.getContext().getSharedPreferences(Lockid + "preisueOTC", Context.MODE_PRIVATE);
        // Returns the raw stored JSON rather than the extracted field, or "" when nothing is
        // stored.
        preOTC = sp.getString( "otc", "");
        return  preOTC;

    }
}
