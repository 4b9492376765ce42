/*
 * Checks both NV21 rotations on one 4x4 frame whose bytes equal their indexes, so each output byte
 * shows where it came from.
 */
package com.alvirio.fitnesscoach.business;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ImageRotatorTest {
    /**
     * A 4x4 NV21 frame: luma 0..15 row by row, then two rows of two chroma pairs, 16..23.
     */
    private static byte[] frame(int... bytes) {
        byte[] frame = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            frame[i] = (byte) bytes[i];
        }
        return frame;
    }

    private static final byte[] FRAME = frame(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
            16, 17, 18, 19, 20, 21, 22, 23);

    @Test
    public void turnsLumaAndChromaPairsClockwise() {
        // For a clockwise turn, output row 0 is input column 0 read bottom-up (12, 8, 4, 0). The
        // chroma bytes move as whole pairs, such as 20-21 and 16-17.
        assertArrayEquals(frame(12, 8, 4, 0, 13, 9, 5, 1, 14, 10, 6, 2, 15, 11, 7, 3,
                20, 21, 16, 17, 22, 23, 18, 19), ImageRotator.rotateYUV420Degree90(FRAME, 4, 4));
        // A 180-degree turn reverses the luma and the order of the chroma pairs, while keeping the
        // byte order inside each pair.
        assertArrayEquals(frame(15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0,
                22, 23, 20, 21, 18, 19, 16, 17), ImageRotator.rotateYUV420Degree180(FRAME, 4, 4));
    }
}
