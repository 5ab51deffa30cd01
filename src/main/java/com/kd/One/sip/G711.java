/*
 * Converts single 16-bit linear PCM samples to and from the 8-bit G.711 mu-law and A-law codes,
 * one static pair per law. The encoders clip the magnitude to 32635 and find the segment from the
 * highest set bit. The decoders rebuild the magnitude from exponent and mantissa and apply the
 * sign.
 */
package com.kd.One.sip;

/**
 * ITU-T G.711 mu-law and A-law sample conversion.
 */
final class G711 {

    private G711() {
    }

    static byte linearToUlaw(short sample) {
        int pcm = sample;
        int sign = (pcm >> 8) & 0x80;
        if (sign != 0) {
            pcm = -pcm;
        }
        if (pcm > 32635) {
            pcm = 32635;
        }
        pcm += 0x84;
        int exponent = 7;
        // The exponent is the position of the highest set bit among bits 14 to 7 of the biased
        // value. A zero sample gives 132, so exponent 0 and mantissa (132>>3)&15 = 0, and the
        // inverted code is 0xFF, which decodes back to 0.
        for (int mask = 0x4000; (pcm & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        int mantissa = (pcm >> (exponent + 3)) & 0x0F;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }

    static short ulawToLinear(byte code) {
        int u = ~code & 0xff;
        int sign = u & 0x80;
        int exponent = (u >> 4) & 0x07;
        int mantissa = u & 0x0F;
        int sample = (((mantissa << 3) + 0x84) << exponent) - 0x84;
        return (short) (sign != 0 ? -sample : sample);
    }

    static byte linearToAlaw(short sample) {
        int pcm = sample;
        // In A-law the sign bit is set for positive samples, the reverse of the raw sign.
        int sign = (pcm & 0x8000) != 0 ? 0 : 0x80;
        if (sign == 0) {
            pcm = -pcm;
        }
        if (pcm > 32635) {
            pcm = 32635;
        }
        int code;
        // Magnitudes below 256 form segment 0 and are coded as pcm >> 4; larger ones use exponents
        // 1 to 7.
        if (pcm >= 256) {
            int exponent = 7;
            for (int mask = 0x4000; (pcm & mask) == 0 && exponent > 1; mask >>= 1) {
                exponent--;
            }
            int mantissa = (pcm >> (exponent + 3)) & 0x0F;
            code = (exponent << 4) | mantissa;
        } else {
            code = pcm >> 4;
        }
        // XOR with 0x55 flips every other bit, as G.711 A-law requires; the decoder undoes it
        // first.
        return (byte) ((code | sign) ^ 0x55);
    }

    static short alawToLinear(byte code) {
        int a = (code ^ 0x55) & 0xff;
        int sign = a & 0x80;
        int exponent = (a >> 4) & 0x07;
        int mantissa = a & 0x0F;
        int sample = exponent == 0 ? (mantissa << 4) + 8 : ((mantissa << 4) + 0x108) << (exponent - 1);
        return (short) (sign != 0 ? sample : -sample);
    }
}
