/*
 * Exception whose only content is a fixed message about repeated initialization.
 */
package com.evrario.kfc.knight

class AlreadyInitializedException : Exception("It's already initialized and no need to re-initiated!")
