/*
 * Declares an empty public class with no fields or methods of its own.
 */
package com.evrario.lib_android_uatu.model;

public class UatuLogReportBaseExtModel {
}
