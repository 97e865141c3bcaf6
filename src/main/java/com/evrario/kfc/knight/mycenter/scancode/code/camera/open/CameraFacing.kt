package com.evrario.kfc.knight.mycenter.scancode.code.camera.open

/**
 * Represents which physical camera on an Android device is being requested.
 */
enum class CameraFacing {
    /**
     * The back-facing or "environment" camera; the one on the opposite side of the screen from
     * the user.
     */
    BACK,

    /**
     * The front-facing or "user" camera; the one on the same side of the device as the screen.
     */
    FRONT
}
