// Stand-in for YuvImage's native JPEG encoder, which Robolectric lacks (see README): a shadow of
// nativeCompressToJpeg that encodes NV21 with javax.imageio.
package com.alvirio.fitnesscoach.standins;

import android.graphics.ImageFormat;
import android.graphics.YuvImage;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(YuvImage.class)
public class ShadowYuvImageEncoder {
  @Implementation
  protected static boolean nativeCompressToJpeg(byte[] oriYuv, int format, int width, int height,
      int[] offsets, int[] strides, int quality, OutputStream stream, byte[] tempStorage) {
    // YUY2 gives false here, whereas Android's YuvImage encodes YUY2 as well as NV21.
    if (format != ImageFormat.NV21) {
      return false;
    }
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        int luma = oriYuv[offsets[0] + y * strides[0] + x] & 0xff;
        int chroma = offsets[1] + (y / 2) * strides[1] + (x & ~1);
        int v = (oriYuv[chroma] & 0xff) - 128;
        int u = (oriYuv[chroma + 1] & 0xff) - 128;
        // Pixels go through RGB and javax.imageio, so the JPEG bytes differ from those of
        // Android's native encoder.
        image.setRGB(x, y, clamp(luma + 1.402 * v) << 16
            | clamp(luma - 0.344 * u - 0.714 * v) << 8 | clamp(luma + 1.772 * u));
      }
    }
    ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
    try (ImageOutputStream out = ImageIO.createImageOutputStream(stream)) {
      ImageWriteParam param = writer.getDefaultWriteParam();
      param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
      param.setCompressionQuality(quality / 100f);
      writer.setOutput(out);
      writer.write(null, new IIOImage(image, null, null), param);
      return true;
    } catch (IOException e) {
      return false;
    } finally {
      writer.dispose();
    }
  }

  private static int clamp(double value) {
    return (int) Math.max(0, Math.min(255, Math.round(value)));
  }
}
