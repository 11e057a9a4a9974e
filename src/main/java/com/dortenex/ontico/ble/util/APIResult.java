/*
 * Holds a call's return code, error message and result collection. They are built either from
 * given values or by parsing a JSON reply, and toString writes them back out as JSON.
 */
package com.dortenex.ontico.ble.util;

import com.dortenex.ontico.ble.util.json.JsonObjectCollection;
import com.dortenex.ontico.ble.util.json.JsonStringValue;
import com.dortenex.ontico.ble.util.json.JsonTextParser;

/// <summary>
/// API返回结果
/// </summary>
public class APIResult {
    public String RetCode = "";
    public String ErrMessage = "";
    public JsonObjectCollection Result = new JsonObjectCollection();
    public APIResult()
    {

    }

    public APIResult(String RetCode,String ErrMessage)
    {
        this.RetCode = RetCode;
        this.ErrMessage = ErrMessage;
    }

    public APIResult(String JsonStr) {
        JsonTextParser JsonParser = new JsonTextParser();
        // Any failure, including a missing key or a wrong type, is swallowed. Fields assigned
        // before the failure keep their parsed values and the rest keep their defaults.
        try {
            JsonObjectCollection JObj = (JsonObjectCollection)JsonParser.Parse(JsonStr);
            this.RetCode = JObj.getItem("RetCode").GetValue().toString();
            this.ErrMessage = JObj.getItem("ErrMessage").GetValue().toString();
            this.Result = (JsonObjectCollection)JObj.getItem("Result");
        }
        catch (Throwable tr)
        {

        }
    }

    @Override
    public String toString() {
        JsonObjectCollection _Temp = new JsonObjectCollection();
        _Temp.Add(new JsonStringValue("RetCode", RetCode));
        _Temp.Add(new JsonStringValue("ErrMessage", ErrMessage));
        // Renames the held collection in place before wrapping it under Result.
        Result.setName("result");
        _Temp.Add(new JsonObjectCollection("Result",Result));
        return _Temp.toString();
    }
}
