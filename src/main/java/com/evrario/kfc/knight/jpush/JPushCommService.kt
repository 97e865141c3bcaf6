/*
 * Subclasses JPush's JCommonService without adding any behavior.
 */
package com.evrario.kfc.knight.jpush

import cn.jpush.android.service.JCommonService

class JPushCommService : JCommonService()
