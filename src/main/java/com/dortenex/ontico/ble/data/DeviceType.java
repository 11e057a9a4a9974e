/*
 * Bundles an integer type, a name and a cover id as public fields set by the constructor.
 */
package com.dortenex.ontico.ble.data;


public class DeviceType {
    public int type;
    public String name;
    public int coverId;

    public DeviceType(int _type,String _name,int _coverId){
        type = _type;
        name=_name;
        coverId = _coverId;
    }
}
