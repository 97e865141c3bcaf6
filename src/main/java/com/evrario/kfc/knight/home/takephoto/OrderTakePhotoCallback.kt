/*
 * Defines the single callback that reports how one order photo attempt ended.
 */
package com.evrario.kfc.knight.home.takephoto

interface OrderTakePhotoCallback {
  /**
   * 拍照流程是否完成
   * 完成表示照片可以展示预览
   * 未完成表示无法拍到照片
   */
  fun onResult(path: String?, success: Boolean, errorType: OrderTakePhotoErrorType?)
}
