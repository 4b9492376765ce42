/*
 * Java binding for the yuv_rgb_conversion RenderScript program, loaded from its 32-bit and 64-bit
 * bitcode. It exposes the script global gCurrentFrame in slot 0 and the convertFrames kernel in
 * slot 1. A caller sets the input frame first, then launches the kernel over an output allocation
 * of four-byte elements.
 */
package com.alvirio.fitnesscoach.business;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

public class ScriptC_yuv_rgb_conversion extends ScriptC {
    private static final String resourceName = "yuv_rgb_conversion";

    private static final int currentFrameVarIndex = 0;
    private Allocation currentFrame;

    private static final int forEachConvertFramesIndex = 1;
    private FieldPacker fieldPackerAllocation;
    private Element allocationElement;
    private Element u8x4Element;

    public ScriptC_yuv_rgb_conversion(RenderScript rs) {
        super(rs, resourceName, yuv_rgb_conversionBitCode.getBitCode32(), yuv_rgb_conversionBitCode.getBitCode64());
        allocationElement = Element.ALLOCATION(rs);
        u8x4Element = Element.U8_4(rs);
    }

    /**
     * Binds the value to the script global and also caches it, so the getter returns the last
     * value set here.
     */
    public synchronized void set_gCurrentFrame(Allocation v) {
        setVar(currentFrameVarIndex, v);
        currentFrame = v;
    }

    public Allocation get_gCurrentFrame() {
        return currentFrame;
    }

    public Script.FieldID getFieldID_gCurrentFrame() {
        return createFieldID(currentFrameVarIndex, null);
    }

    public Script.KernelID getKernelID_convertFrames() {
        return createKernelID(forEachConvertFramesIndex, 58, null, null);
    }

    public void forEach_convertFrames(Allocation aout) {
        forEach_convertFrames(aout, null);
    }

    public void forEach_convertFrames(Allocation aout, Script.LaunchOptions sc) {
        // check aout
        if (!aout.getType().getElement().isCompatible(u8x4Element)) {
            // Rejects any output whose element is not four unsigned bytes, so an RGBA_8888
            // allocation passes.
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // No input allocation is passed because the kernel reads the frame from gCurrentFrame.
        // Null launch options cover the whole output.
        forEach(forEachConvertFramesIndex, (Allocation)null, aout, null, sc);
    }

}
