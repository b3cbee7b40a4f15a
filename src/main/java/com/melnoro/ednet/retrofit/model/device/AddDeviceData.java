/*
 * Holds one public text field, error, with no accessors, so it is filled by deserialization or by
 * direct field access.
 */
package com.melnoro.ednet.retrofit.model.device;

import java.io.Serializable;

public class AddDeviceData implements Serializable {

    public String error;

}
