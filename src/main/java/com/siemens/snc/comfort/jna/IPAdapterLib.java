/*
 * JNA binding for two native adapter functions, each matched by method name to a native symbol.
 */
package com.siemens.snc.comfort.jna;

import com.sun.jna.Library;
import com.sun.jna.Pointer;

public interface IPAdapterLib extends Library {
    int addAdapterIpAddress(int ifIndex, Pointer ptrAddedIP, String ipAddress, String subnetMask, Pointer context, int instance);
    int findIfIndex(String adapterName);
}
