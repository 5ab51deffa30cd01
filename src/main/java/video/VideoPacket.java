package video;

import java.util.Arrays;

/**
 * One unit of received video handed from a stream thread to the decoder.
 */
public class VideoPacket {

    public final byte[] data;
    public final int size;
    public final boolean valid;

    public VideoPacket(byte[] source, int offset, int length) {
        boolean ok = source != null && offset >= 0 && length > 0 && offset + length <= source.length;
        data = ok ? Arrays.copyOfRange(source, offset, offset + length) : new byte[0];
        size = data.length;
        valid = ok;
    }
}
