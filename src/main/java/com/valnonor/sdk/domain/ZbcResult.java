/*
 * Holds one int, z, readable only through getZ.
 */
package com.valnonor.sdk.domain;

public class ZbcResult {
    private int z;

    public int getZ() { return z; }
}
