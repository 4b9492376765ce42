// Converts the camera's YUV_420_888 frames to RGBA; ScriptC_yuv_rgb_conversion binds it.
#pragma version(1)
#pragma rs java_package_name(com.alvirio.fitnesscoach.business)
#pragma rs_fp_relaxed

// The camera frame to convert (export variable 0).
rs_allocation gCurrentFrame;

// forEach index 1: returns the RGBA of the frame's YUV pixel at (x, y).
uchar4 RS_KERNEL convertFrames(uint32_t x, uint32_t y) {
    uchar yValue = rsGetElementAtYuv_uchar_Y(gCurrentFrame, x, y);
    uchar uValue = rsGetElementAtYuv_uchar_U(gCurrentFrame, x, y);
    uchar vValue = rsGetElementAtYuv_uchar_V(gCurrentFrame, x, y);
    return rsYuvToRGBA_uchar4(yValue, uValue, vValue);
}
