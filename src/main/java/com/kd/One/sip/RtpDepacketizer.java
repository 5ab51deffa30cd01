/*
 * Takes one RTP packet per depacketize call and leaves the finished Annex B bytes in output and
 * outputLength. depacketize strips the RTP header, then routes the payload to single for whole
 * units, to aggregate for STAP-A, or to its own FU-A branch, which buffers fragments across calls.
 * sps, pps and the fragment buffer persist between calls, so one instance serves one stream and
 * its fragments have to be fed in order.
 */
package com.kd.One.sip;

import java.io.ByteArrayOutputStream;

/**
 * Rebuilds H.264 NAL units from RTP packets (RFC 3984: single NAL units, STAP-A and FU-A). Each
 * complete unit is given in output as Annex B (start code + NAL). The last SPS and PPS are put in
 * front of every IDR slice, so each output can be decoded on its own.
 */
public class RtpDepacketizer {

    public enum DepacketResult {
        RET_RFC3894_SPS, RET_RFC3894_PPS, RET_RFC3894_END, RET_RFC3894_CONTINUE, RET_RFC3894_ERROR
    }

    private static final byte[] START_CODE = {0, 0, 0, 1};

    /**
     * Replaced on each SPS, PPS or END result. CONTINUE and ERROR leave the previous bytes in
     * place, so read them before the next call.
     */
    public byte[] output;
    public int outputLength;

    private byte[] sps;
    private byte[] pps;
    private ByteArrayOutputStream fragment;

    public DepacketResult depacketize(byte[] data, int length) {
        // Needs the 12-byte fixed header, at least one payload byte, and version 2 in the top two
        // bits.
        if (data == null || length < 13 || (data[0] & 0xC0) != 0x80) {
            return DepacketResult.RET_RFC3894_ERROR;
        }
        // Skips CSRCs: a first byte of 0x82 has a count of 2, so offset becomes 20.
        int offset = 12 + (data[0] & 0x0F) * 4;
        if ((data[0] & 0x10) != 0) {
            if (offset + 4 > length) {
                return DepacketResult.RET_RFC3894_ERROR;
            }
            // Skips a header extension of 4 bytes plus its word count from bytes 2 and 3, so a
            // count of 1 adds 8.
            offset += 4 + (((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff)) * 4;
        }
        if ((data[0] & 0x20) != 0) {
            // The last byte holds the padding length, which is cut off the usable payload.
            length -= data[length - 1] & 0xff;
        }
        if (offset >= length) {
            return DepacketResult.RET_RFC3894_ERROR;
        }
        int nalType = data[offset] & 0x1F;
        if (nalType >= 1 && nalType <= 23) {
            return single(copy(data, offset, length - offset));
        }
        if (nalType == 24) {
            return aggregate(data, offset + 1, length);
        }
        if (nalType == 28 && offset + 2 <= length) {
            int fuHeader = data[offset + 1] & 0xff;
            if ((fuHeader & 0x80) != 0) {
                fragment = new ByteArrayOutputStream();
                // Rebuilds the NAL header from the FU indicator's top three bits and the FU
                // header's type. Indicator 0x7C with header 0x85 gives 0x65, an IDR slice.
                fragment.write((data[offset] & 0xE0) | (fuHeader & 0x1F));
            } else if (fragment == null) {
                return DepacketResult.RET_RFC3894_ERROR;
            }
            fragment.write(data, offset + 2, length - offset - 2);
            if ((fuHeader & 0x40) == 0) {
                return DepacketResult.RET_RFC3894_CONTINUE;
            }
            byte[] nal = fragment.toByteArray();
            fragment = null;
            return single(nal);
        }
        return DepacketResult.RET_RFC3894_ERROR;
    }

    private DepacketResult single(byte[] nal) {
        int type = nal[0] & 0x1F;
        if (type == 7) {
            sps = nal;
            emit(nal);
            return DepacketResult.RET_RFC3894_SPS;
        }
        if (type == 8) {
            pps = nal;
            emit(nal);
            return DepacketResult.RET_RFC3894_PPS;
        }
        emit(nal);
        return DepacketResult.RET_RFC3894_END;
    }

    private DepacketResult aggregate(byte[] data, int offset, int length) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean slice = false;
        while (offset + 2 <= length) {
            int size = ((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff);
            offset += 2;
            // A zero size or a unit that runs past the packet ends the walk, and the units already
            // copied are kept.
            if (size == 0 || offset + size > length) {
                break;
            }
            byte[] nal = copy(data, offset, size);
            int type = nal[0] & 0x1F;
            if (type == 7) {
                sps = nal;
            } else if (type == 8) {
                pps = nal;
            } else {
                slice = true;
            }
            out.write(START_CODE, 0, 4);
            out.write(nal, 0, nal.length);
            offset += size;
        }
        if (out.size() == 0) {
            return DepacketResult.RET_RFC3894_ERROR;
        }
        output = out.toByteArray();
        outputLength = output.length;
        // Returns SPS when only parameter sets were present, even a lone PPS. These units bypass
        // emit, so no SPS/PPS prefix is added here.
        return slice ? DepacketResult.RET_RFC3894_END : DepacketResult.RET_RFC3894_SPS;
    }

    private void emit(byte[] nal) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Prefixes only IDR slices, and only after both an SPS and a PPS have been stored.
        if ((nal[0] & 0x1F) == 5 && sps != null && pps != null) {
            out.write(START_CODE, 0, 4);
            out.write(sps, 0, sps.length);
            out.write(START_CODE, 0, 4);
            out.write(pps, 0, pps.length);
        }
        out.write(START_CODE, 0, 4);
        out.write(nal, 0, nal.length);
        output = out.toByteArray();
        outputLength = output.length;
    }

    private static byte[] copy(byte[] data, int offset, int length) {
        byte[] b = new byte[length];
        System.arraycopy(data, offset, b, 0, length);
        return b;
    }
}
