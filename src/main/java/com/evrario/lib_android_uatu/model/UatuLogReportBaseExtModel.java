package com.evrario.lib_android_uatu.model;

import kotlin.Metadata;

@Metadata
public class UatuLogReportBaseExtModel {
}
