package com.fenvabex.fcm.data.model

import com.fenvabex.fcm.utils.FcmUtils
import java.io.Serializable

/**
 * The player on this device, identified by uid, with the outcome of the real-name check.
 */
class User(val uid: String) : Serializable {
    var realNameInfo = RealNameInfo()
    var gameInfo: GameInfo? = null

    class RealNameInfo : Serializable {
        var name = ""
        var idNum = ""
        /** The service's id of the verified person; empty until a check succeeds. */
        var pi = ""
        /** True while the service still verifies the check. */
        var unfinished = false

        /** 0 unverified until a pi is held, then 1 adult or 2 juvenile by the ID number. */
        val classify: Int
            get() = if (pi.isEmpty()) 0 else if (FcmUtils.isAdult(idNum)) 1 else 2
    }

    class GameInfo(var level: Int = 0) : Serializable
}
