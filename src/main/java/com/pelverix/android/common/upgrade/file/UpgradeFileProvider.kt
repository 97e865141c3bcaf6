package com.pelverix.android.common.upgrade.file

import android.support.v4.content.FileProvider

/**
 * Serves downloaded upgrade packages to the installer under "<package>.upgrade.provider"; its own
 * class keeps it apart from the app's other FileProvider in the manifest.
 */
class UpgradeFileProvider : FileProvider()
