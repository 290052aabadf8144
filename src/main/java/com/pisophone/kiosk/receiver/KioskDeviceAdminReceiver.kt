/*
 * An empty device-admin receiver; all its behaviour comes from the DeviceAdminReceiver base class.
 */
package com.pisophone.kiosk.receiver

import android.app.admin.DeviceAdminReceiver

class KioskDeviceAdminReceiver : DeviceAdminReceiver()
