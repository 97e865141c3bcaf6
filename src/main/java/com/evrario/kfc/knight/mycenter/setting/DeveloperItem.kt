/*
 * Pairs a row label with an optional action run on tap.
 */
package com.evrario.kfc.knight.mycenter.setting

class DeveloperItem(var name: String, var event: DeveloperItemEvent?)
