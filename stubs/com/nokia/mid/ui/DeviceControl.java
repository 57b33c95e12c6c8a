// Stand-in for the phone's Nokia UI API, which no registry serves: there is no vibrator here.
package com.nokia.mid.ui;

public class DeviceControl {

    public static void stopVibra() {
    }
}
