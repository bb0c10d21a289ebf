package com.cydator.pip

import java.io.File

/** The game's picture-in-picture config; brandImage is null where there is none. */
class PipConfig(var brandImage: File? = null)

object PipManager {
    @JvmField
    var config: PipConfig? = null
}
