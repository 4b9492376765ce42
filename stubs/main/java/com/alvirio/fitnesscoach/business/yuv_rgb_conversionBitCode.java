// Stand-in for the RenderScript compiler's output for src/main/rs/yuv_rgb_conversion.rs (see
// README): no registry serves that compiler, so there is no bitcode to give. An Android build
// generates the real class.
package com.alvirio.fitnesscoach.business;

public class yuv_rgb_conversionBitCode {
    public static byte[] getBitCode32() {
        return new byte[0];
    }

    public static byte[] getBitCode64() {
        return new byte[0];
    }
}
