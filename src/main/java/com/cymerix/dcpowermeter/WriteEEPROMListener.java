/*
 * Single-method callback that hands an implementer one int argument.
 */
package com.cymerix.dcpowermeter;

public interface WriteEEPROMListener {
    void onWriteEEPROM(int k);
}
