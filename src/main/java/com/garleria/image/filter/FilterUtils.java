/*
 * Builds 256-entry lookup tables that map one 8-bit value to another: a logistic contrast curve, a
 * quadratic and a cubic Bezier curve, and a three-part brightness curve. Each method takes a
 * strength k, evaluates its curve at i/255 for every index i, scales the result by 255 and keeps
 * its low 8 bits as a byte.
 */
package com.garleria.image.filter;

public class FilterUtils {
    /**
     * Throwing here also blocks instantiation through reflection.
     */
    private FilterUtils() throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    /**
     * Logistic curve centred on mid-grey, steeper as k shrinks; i=128 gives about 127. Outputs
     * above 127 are stored as negative bytes.
     */
    public static byte[] getContrastMap(float k) {
        byte map[] = new byte[256];
        for (int i = 0; i < 256; ++i) {
            // Example at k=0.15 and i=0: the exponent is (0-0.5)/0.15 = -3.33, and 255/(1+e^3.33)
            // = 8.8, which is stored as 8.
            byte b = (byte) (0xff & (int) (255 / (1 + Math.exp(-((i/255f - 0.5) / k)))));
            map[i] = b;
        }

        return map;
    }

    public static byte[] getBezier2Curve(float k) {
        byte map[] = new byte[256];
        // At k=0.5 the divisor 2k-1 is zero. That value and anything outside (0,1) return the
        // identity map.
        if (k == 0.5 || k <= 0 || k >= 1) {
            for (int i = 0; i < 256; ++i) {
                map[i] = (byte) (0xff & i);
            }
            return map;
        }

        for (int i = 0; i < 256; ++i) {
            double x = i / 255.0;
            // For any k in (0,1) other than 0.5, x=0 gives y=0 and x=1 gives y=1. Example at
            // k=0.25 and i=128: y is about 0.738, which is stored as 188.
            double y = (-2 * Math.sqrt(k * k - 2 * k * x + x) - 2 * k * x + 2 * k + x) / (2 * k - 1);
            map[i] = (byte) (0xff & (int) (y * 255));
        }

        return map;
    }

    public static byte[] getBezier3Curve(float k) {
        byte map[] = new byte[256];
        float vx[] = new float [256];
        float vy[] = new float [256];

        // Samples a cubic Bezier from (0,0) to (1,1) with control points (0.25+k, 0.25-k) and
        // (0.75-k, 0.75+k).
        for (int i = 0; i < 256; ++i) {
            float t = i / 255f;
            float a = (1-t)*t*(1-t);
            float b = t*t*(1-t);
            float c = t*t*t;

            // With k=0 both control points lie on the diagonal, so vx equals vy and the finished
            // table is the identity, up to rounding.
            vx[i] = (float) (3 * (0.25f + k) * a + 3 * (0.75 - k) * b + c) * 255;
            vy[i] = (float) (3 * (0.25f - k) * a + 3 * (0.75 + k) * b + c) * 255;
        }

        // At t=0 the terms a, b and c are all 0, so vx[0] is 0. At i=1 the while loop therefore
        // always moves idx past 0, and idx-1 is never negative.
        map[0] = 0;
        int idx = 0;
        // idx only moves forward, so this single pass relies on vx rising with t. y is
        // interpolated linearly between the two samples around i.
        for (int i=1; i<256; ++i) {
            // idx stops at 255, which keeps vx[idx] in range even if float rounding leaves the
            // last sample just under i.
            while (vx[idx] < i && idx<255) {
                idx++;
            }
            float t = (i - vx[idx-1]) / (vx[idx] - vx[idx - 1]);
            if (i==255) i = 255;
            map[i] = (byte) (0xff&(int)(vy[idx-1] + (vy[idx] - vy[idx-1]) * t));
        }

        return map;
    }

    public static byte[] getBrightCurve(float k) {
        byte map[] = new byte[256];

        if (k < 0.5) {
            // As k nears 0.5, gamma nears 0.5 and the exponent nears 1, so this branch approaches
            // the identity map.
            float gamma = (float) (0.25 + (k) / 2);
            float oldGamma = 0.5f;
            // Exponent is log(gamma)/log(0.5), which is 2 at k=0, so 128 maps to 64. Inputs 0-4
            // and 246-255 stay unchanged.
            for (int i=5; i<246; ++i) {
                float fi = i/255.0f;
                double gi = Math.pow(fi, Math.log(gamma)/Math.log(oldGamma)) * 255;
                map[i] = (byte) (0xff&((int)gi));
            }

            for (int i=0; i<5; i++) {
                map[i] = (byte) (i & 0xff);
            }
            for (int i=246; i<256; i++) {
                map[i] = (byte) (i & 0xff);
            }
        } else if (k < 0.6) {
            // At k=0.5 kk is 0.3, and the tanh curve is nearly straight: 128 maps to 130.
            float kk = (float) (0.3 + (k - 0.5) / 0.15) ;
            for (int i=0; i<256; ++i) {
                double gi = Math.tanh(i*kk / 255) / Math.tanh(kk) * 255;
                map[i] = (byte) (0xff&((int)gi));
            }
        } else {
            // k=0.6 gives kk=1.3, so 128 maps to 169. Inputs 0 and 255 map to themselves.
            float kk = (float) (1.3 + (k - 0.6) * 5);
            for (int i=0; i<256; ++i) {
                double gi = Math.tanh(i*kk / 255) / Math.tanh(kk) * 255;
                map[i] = (byte) (0xff&((int)gi));
            }
        }
        return map;
    }
}
