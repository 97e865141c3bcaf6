/*
 * Bundle keys that newInstance writes and onViewCreated reads back. Each value must match on both
 * sides, or the value read falls back to its default.
 */
@file:JvmName("PicViewContainerFragmentKt")

package com.pelverix.android.common.image.upload

const val K_THEME_COLOR = "theme_color"
const val K_PICVIEW_STYLE = "picview_style"
const val K_RESP_DATA = "clazz_resp_data"
const val K_UPLOAD_URL = "upload_url"
const val K_MAX = "max"
const val K_REQ_PARAMS = "req_params"
const val K_PRIMARY_VISION = "primary_vision"
const val K_VISION_SWITCH_ENABLE = "vision_switch_enable"
const val K_SHOW_CAME_NOW = "show_camera_now"
const val K_UPLOAD_NAME = "upload_name"
const val K_FRAG_TAG = "frag_tag"
const val K_URI_LIST = "uri_list"
const val K_STATUS_BAR_HEIGHT = "status_bar_height"
const val K_SAVING_PATH = "saving_path"
