/*
 * Plain value types the launcher and overlay pass around: an installed app entry, and a battery
 * reading with the alert state derived from it.
 */
package com.pisophone.kiosk.model

import unnamed.BitmapHandle

data class AppInfo(val name: String, val packageName: String, val bitmap: BitmapHandle?)

enum class BatteryAlertState { NONE, LOW_BATTERY_UNPLUGGED }

/**
 * level is a percent, computed from the battery broadcast as described in MainActivity.
 */
data class BatteryStatus(val level: Int, val alertState: BatteryAlertState)
