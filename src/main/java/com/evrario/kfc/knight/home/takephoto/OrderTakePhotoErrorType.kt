/*
 * Lists the reasons a photo attempt can fail, each with a readable message.
 */
package com.evrario.kfc.knight.home.takephoto

enum class OrderTakePhotoErrorType constructor(var message: String) {
  NO_PERMISSION("没有拍照权限"),
  CANCELED("拍照取消"),
  OPEN_CAMERA_FAIL("无法打开相机"),
  EMPTY_FILE("照片损坏")
}
