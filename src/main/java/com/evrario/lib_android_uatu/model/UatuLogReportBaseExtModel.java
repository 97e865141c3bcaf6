package com.evrario.lib_android_uatu.model;

import b.i_2;

@i_2
public class UatuLogReportBaseExtModel {
}
