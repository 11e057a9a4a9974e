/*
 * Collects named request parameters for one function call and renders them as JSON, with the
 * function name beside a collection named Data. Parameters enter through QuickAddParameter or
 * AddRecord, and toString builds the envelope.
 */
package com.dortenex.ontico.ble.util;

import com.dortenex.ontico.ble.util.json.JsonObject;
import com.dortenex.ontico.ble.util.json.JsonObjectCollection;
import com.dortenex.ontico.ble.util.json.JsonStringValue;

/// <summary>
/// API参数
/// </summary>
public class APIParameter {
    public String FuncName = "";
    /**
     * Public, so it can be reassigned; the two adding methods recreate it when null, but toString
     * does not.
     */
    public JsonObjectCollection Parameter = new JsonObjectCollection();
    public APIParameter(String FuncName)
    {
        this.FuncName = FuncName;
    }

    /// <summary>
    /// 快速添加参数（示例：QuickAddParameter("aa=%s,bb=%s", new Object[] { "aaaa", 2222 })；按逗号拆分为键值对后逐个加入Parameter）
    /// </summary>
    /// <param name="format">String.format 方式</param>
    /// <param name="args">String.format 方式</param>
    public void QuickAddParameter(String format, Object[] args)
    {
        if (Parameter == null)
            Parameter = new JsonObjectCollection();
        String par = String.format(format, args);
        // Every value becomes a string, so 2222 is stored as "2222". Each comma-separated piece
        // must contain '=' or vs[1] throws, and a formatted value containing ',' or '=' is split
        // at that character too.
        String[] pars = par.split(",");
        for (int i = 0; i < pars.length; i++)
        {
            String[] vs = pars[i].split("=");
            Parameter.Add(new JsonStringValue(vs[0].trim(), vs[1].trim()));
        }
    }

    @Override
    public String toString() {
        JsonObjectCollection JData = new JsonObjectCollection();
        JData.Add(new JsonStringValue("FuncName", FuncName));
        // Renames the stored collection itself, so Parameter stays named Data after this call.
        Parameter.setName("Data");
        JData.Add(Parameter);
        return JData.toString();
    }

    public void AddRecord(JsonObject JObj)
    {
        if (Parameter == null)
            Parameter = new JsonObjectCollection();
        Parameter.Add(JObj);
    }
}
