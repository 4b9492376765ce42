package com.alvirio.fitnesscoach.business;

public class ImageRotator {

    /**
     * Rotates an NV21-style frame clockwise. Width and height must be even, and data must hold
     * width*height*3/2 bytes, e.g. 640x480 gives 307200 Y plus 153600 VU bytes. The output is
     * imageHeight wide.
     */
    public static byte[] rotateYUV420Degree90(byte[] data, int imageWidth,
                                              int imageHeight) {
        int frameSize = imageWidth * imageHeight;
        byte[] yuv = new byte[frameSize * 3 / 2];
        int count = 0;
        //Rearrange the Y component from bottom to top
        for (int i = 0; i < imageWidth; i++) {
            for (int j = imageHeight - 1; j >= 0; j--) {
                yuv[count++] = data[i + j * imageWidth];
            }
        }

        //Rearrange the UV components, filling the output from its end
        count = frameSize * 3 / 2 - 1;
        // Steps over interleaved chroma pairs and writes each pair in its original byte order.
        for (int i = imageWidth - 1; i > 0; i = i - 2) {
            for (int j = 0; j < imageHeight / 2; j++) {
                int rowStart = j * imageWidth + frameSize;
                yuv[count--] = data[rowStart + i];
                yuv[count--] = data[rowStart + (i - 1)];
            }
        }

        return yuv;
    }

    public static byte[] rotateYUV420Degree180(byte[] data, int imageWidth,
                                               int imageHeight) {

        byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
        int count = 0;
        //Rearrange the Y component from bottom to top
        for(int i = imageWidth * imageHeight - 1; i >= 0; i--)
        {
            yuv[count++] = data[i];
        }

        //Rearrange the UV components 180 degrees starting from the last UV components
        for(int i = imageWidth * imageHeight * 3 / 2 - 1; i >= imageWidth * imageHeight; i = i - 2)
        {
            yuv[count++] = data[i-1];
            yuv[count++] = data[i];
        }
        return yuv;
    }

    public static byte[] rotateYUV420Degree270(byte[] data, int imageWidth,
                                               int imageHeight) {
        // Passing the original dimensions to the 180 step works because it uses only their
        // product.
        byte[] yuv = rotateYUV420Degree90(data, imageWidth, imageHeight);
        //Rotate 180 degrees again
        return rotateYUV420Degree180(yuv, imageWidth, imageHeight);
    }
}
