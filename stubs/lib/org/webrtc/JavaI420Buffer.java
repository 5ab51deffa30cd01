// Stand-in for WebRTC (org.webrtc), which is not served: only the members called. An I420 frame
// buffer in direct memory; cropAndScale picks the nearest source pixel.
package org.webrtc;

import java.nio.ByteBuffer;

public class JavaI420Buffer implements VideoFrame.I420Buffer {
    private final int width;
    private final int height;
    private final ByteBuffer dataY;
    private final ByteBuffer dataU;
    private final ByteBuffer dataV;

    private JavaI420Buffer(int width, int height) {
        this.width = width;
        this.height = height;
        dataY = ByteBuffer.allocateDirect(width * height);
        dataU = ByteBuffer.allocateDirect(chromaWidth() * ((height + 1) / 2));
        dataV = ByteBuffer.allocateDirect(chromaWidth() * ((height + 1) / 2));
    }

    public static JavaI420Buffer allocate(int width, int height) {
        return new JavaI420Buffer(width, height);
    }

    private int chromaWidth() {
        return (width + 1) / 2;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public ByteBuffer getDataY() {
        return dataY.duplicate();
    }

    @Override
    public ByteBuffer getDataU() {
        return dataU.duplicate();
    }

    @Override
    public ByteBuffer getDataV() {
        return dataV.duplicate();
    }

    @Override
    public int getStrideY() {
        return width;
    }

    @Override
    public int getStrideU() {
        return chromaWidth();
    }

    @Override
    public int getStrideV() {
        return chromaWidth();
    }

    /**
     * Returns this without taking a reference, whereas WebRTC retains the buffer before returning
     * it.
     */
    @Override
    public VideoFrame.I420Buffer toI420() {
        return this;
    }

    /**
     * Does nothing: this buffer keeps no reference count and is never freed. WebRTC's release()
     * drops a reference and frees the memory when the count reaches zero.
     */
    @Override
    public void release() {
    }

    @Override
    public VideoFrame.Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth, int scaleHeight) {
        JavaI420Buffer out = new JavaI420Buffer(scaleWidth, scaleHeight);
        for (int y = 0; y < scaleHeight; y++) {
            int sy = cropY + y * cropHeight / scaleHeight;
            for (int x = 0; x < scaleWidth; x++) {
                int sx = cropX + x * cropWidth / scaleWidth;
                out.dataY.put(y * scaleWidth + x, dataY.get(sy * width + sx));
                if (y % 2 == 0 && x % 2 == 0) {
                    int from = (sy / 2) * chromaWidth() + sx / 2;
                    int to = (y / 2) * out.chromaWidth() + x / 2;
                    out.dataU.put(to, dataU.get(from));
                    out.dataV.put(to, dataV.get(from));
                }
            }
        }
        return out;
    }
}
