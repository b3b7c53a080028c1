package com.solsalin.wuyuzhou.xiaodong.bluetooth;

import java.util.UUID;

/** The characteristics the trolley offers. */
public class UUIDDatabase {
    /** Gear, hand and light: written as 8-byte frames, read back in the same form. */
    public static final UUID UUID_Config = UUID.fromString("9a304d2e-2b1c-4496-962d-3bf986543464");
    /** The standard Battery Level characteristic: one byte, 0 .. 100. */
    public static final UUID UUID_BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
}
