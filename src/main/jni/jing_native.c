#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

/*
 * Pixels are Java ARGB ints. Seen as bytes, lowest first, the app names them r, g, b, alpha, and
 * so does this file: on screen byte 2 ("b") is red and byte 0 ("r") is blue. Alpha is never
 * touched.
 */

#define PX(p, w, x, y) ((p) + 4 * ((y) * (w) + (x)))

static int limit(int v, int hi)
{
    return v < 0 ? 0 : v > hi ? hi : v;
}

/* Luma; the weights add up to 256, so a grey pixel gives its own value. */
static int grey(const unsigned char *p)
{
    return (29 * p[0] + 150 * p[1] + 77 * p[2]) >> 8;
}

static void set_grey(unsigned char *p, int v)
{
    p[0] = p[1] = p[2] = v;
}

static unsigned char *grey_copy(int w, int h, const unsigned char *p)
{
    unsigned char *g = malloc(w * h);
    for (int i = 0; i < w * h; i++) {
        g[i] = grey(p + 4 * i);
    }
    return g;
}

/* NV21: a w*h Y plane, then one V,U pair per 2x2 block. Full-range BT.601. */
static void nv21_to_argb(int w, int h, const unsigned char *yuv, jint *out)
{
    const unsigned char *vu = yuv + w * h;
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            int i = (y >> 1) * w + (x & ~1);
            int lum = yuv[y * w + x], v = vu[i] - 128, u = vu[i + 1] - 128;
            int red = limit(lum + ((359 * v) >> 8), 255);
            int green = limit(lum - ((88 * u + 183 * v) >> 8), 255);
            int blue = limit(lum + ((454 * u) >> 8), 255);
            out[y * w + x] = (jint) (0xff000000u | red << 16 | green << 8 | blue);
        }
    }
}

static jint *get_pixels(JNIEnv *env, jintArray rgba)
{
    return (*env)->GetIntArrayElements(env, rgba, NULL);
}

/* Decodes the frame into rgba and returns its elements, like get_pixels. */
static jint *get_preview_pixels(JNIEnv *env, jint w, jint h, jbyteArray yuv, jintArray rgba)
{
    jbyte *frame = (*env)->GetByteArrayElements(env, yuv, NULL);
    jint *px = get_pixels(env, rgba);
    nv21_to_argb(w, h, (unsigned char *) frame, px);
    (*env)->ReleaseByteArrayElements(env, yuv, frame, 0);
    return px;
}

static void release_pixels(JNIEnv *env, jintArray rgba, jint *px)
{
    (*env)->ReleaseIntArrayElements(env, rgba, px, 0);
}

/* ---- the rules ---- */

static void color_matrix(int n, unsigned char *p, const float *m)
{
    for (; n > 0; n--, p += 4) {
        int r = p[0], g = p[1], b = p[2];
        p[0] = limit(m[0] * r + m[1] * g + m[2] * b + m[3], 255);
        p[1] = limit(m[4] * r + m[5] * g + m[6] * b + m[7], 255);
        p[2] = limit(m[8] * r + m[9] * g + m[10] * b + m[11], 255);
    }
}

static void map_bytes(int n, unsigned char *p, const jbyte *mr, const jbyte *mg, const jbyte *mb)
{
    for (; n > 0; n--, p += 4) {
        p[0] = mr[p[0]] & 0xff;
        p[1] = mg[p[1]] & 0xff;
        p[2] = mb[p[2]] & 0xff;
    }
}

#define KEEP_DISTANCE 80

static void single_color(int n, unsigned char *p, int r, int g, int b)
{
    for (; n > 0; n--, p += 4) {
        int dr = p[0] - r, dg = p[1] - g, db = p[2] - b;
        if (dr * dr + dg * dg + db * db > KEEP_DISTANCE * KEEP_DISTANCE) {
            set_grey(p, grey(p));
        }
    }
}

static void spherize(int w, int h, jint *px, int cx, int cy, int radius)
{
    jint *src = malloc(4 * w * h);
    memcpy(src, px, 4 * w * h);
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            float dx = x - cx, dy = y - cy, d = sqrtf(dx * dx + dy * dy);
            if (d == 0 || d >= radius) {
                continue;
            }
            /* Sample nearer the centre (radius*asin(d/radius)*2/pi), which magnifies it. */
            float s = radius * asinf(d / radius) * (float) (2 / M_PI) / d;
            int sx = limit(floorf(cx + dx * s + 0.5f), w - 1);
            int sy = limit(floorf(cy + dy * s + 0.5f), h - 1);
            px[y * w + x] = src[sy * w + sx];
        }
    }
    free(src);
}

static void lomo(int w, int h, unsigned char *p, const jbyte *map)
{
    float cx = (w - 1) / 2.f, cy = (h - 1) / 2.f, far = cx * cx + cy * cy + 1;
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            float dx = x - cx, dy = y - cy;
            /* 1 in the middle, about 0.4 in the corners. */
            float f = 1 - 0.6f * (dx * dx + dy * dy) / far;
            unsigned char *q = PX(p, w, x, y);
            for (int c = 0; c < 3; c++) {
                q[c] = (map[q[c]] & 0xff) * f;
            }
        }
    }
}

static void relief(int w, int h, unsigned char *p)
{
    unsigned char *g = grey_copy(w, h, p);
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            int n = g[(y > 0 ? y - 1 : 0) * w + (x > 0 ? x - 1 : 0)];
            set_grey(PX(p, w, x, y), limit(128 + g[y * w + x] - n, 255));
        }
    }
    free(g);
}

static void sunshine(int w, int h, unsigned char *p)
{
    float cx = (w - 1) / 2.f, cy = (h - 1) / 2.f, far = sqrtf(cx * cx + cy * cy) + 1;
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            float dx = x - cx, dy = y - cy;
            float light = 100 * (1 - sqrtf(dx * dx + dy * dy) / far);
            unsigned char *q = PX(p, w, x, y);
            /* Most to "b", on-screen red; least to "r", on-screen blue. */
            q[0] = limit(q[0] + light / 2, 255);
            q[1] = limit(q[1] + light * 3 / 4, 255);
            q[2] = limit(q[2] + light, 255);
        }
    }
}

#define OIL_RADIUS 3
#define OIL_LEVELS 16

static void oils(int w, int h, unsigned char *p)
{
    unsigned char *src = malloc(4 * w * h);
    memcpy(src, p, 4 * w * h);
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            int count[OIL_LEVELS] = {0}, sum[OIL_LEVELS][3] = {{0}}, best = 0;
            for (int yy = y - OIL_RADIUS; yy <= y + OIL_RADIUS; yy++) {
                for (int xx = x - OIL_RADIUS; xx <= x + OIL_RADIUS; xx++) {
                    if (xx < 0 || yy < 0 || xx >= w || yy >= h) {
                        continue;
                    }
                    const unsigned char *q = PX(src, w, xx, yy);
                    int l = grey(q) * OIL_LEVELS / 256;
                    count[l]++;
                    for (int c = 0; c < 3; c++) {
                        sum[l][c] += q[c];
                    }
                }
            }
            for (int l = 1; l < OIL_LEVELS; l++) {
                if (count[l] > count[best]) {
                    best = l;
                }
            }
            unsigned char *o = PX(p, w, x, y);
            for (int c = 0; c < 3; c++) {
                o[c] = sum[best][c] / count[best];
            }
        }
    }
    free(src);
}

/* White paper; the grey steps to the neighbours on each side are drawn dark. */
static void sketch(int w, int h, unsigned char *p)
{
    unsigned char *g = grey_copy(w, h, p);
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            int left = g[y * w + (x > 0 ? x - 1 : x)], right = g[y * w + (x < w - 1 ? x + 1 : x)];
            int up = g[(y > 0 ? y - 1 : y) * w + x], down = g[(y < h - 1 ? y + 1 : y) * w + x];
            set_grey(PX(p, w, x, y), limit(255 - abs(right - left) - abs(down - up), 255));
        }
    }
    free(g);
}

static void mirror(int w, int h, jint *px)
{
    for (int y = 0; y < h; y++) {
        for (int x = w / 2; x < w; x++) {
            px[y * w + x] = px[y * w + w - 1 - x];
        }
    }
}

/* ---- JNI ---- */

#define JNI(cls, name) JNIEXPORT void JNICALL Java_com_garleria_image_filter_##cls##_##name
#define PREVIEW_ARGS JNIEnv *env, jobject obj, jint w, jint h, jbyteArray yuv, jintArray rgba
#define TAKEN_ARGS JNIEnv *env, jobject obj, jint w, jint h, jintArray rgba

static void color_run(JNIEnv *env, jint w, jint h, jint *px, jintArray rgba, jfloatArray matrix)
{
    jfloat *m = (*env)->GetFloatArrayElements(env, matrix, NULL);
    color_matrix(w * h, (unsigned char *) px, m);
    (*env)->ReleaseFloatArrayElements(env, matrix, m, 0);
    release_pixels(env, rgba, px);
}

JNI(ColorFilter, taken)(TAKEN_ARGS, jfloatArray matrix)
{
    color_run(env, w, h, get_pixels(env, rgba), rgba, matrix);
}

JNI(ColorFilter, preview)(PREVIEW_ARGS, jfloatArray matrix)
{
    color_run(env, w, h, get_preview_pixels(env, w, h, yuv, rgba), rgba, matrix);
}

/* r, g and b each through its own 256-entry map, stride bytes after the previous one. */
static void map_run(JNIEnv *env, jint w, jint h, jint *px, jintArray rgba, jbyteArray map, int stride)
{
    jbyte *m = (*env)->GetByteArrayElements(env, map, NULL);
    map_bytes(w * h, (unsigned char *) px, m, m + stride, m + 2 * stride);
    (*env)->ReleaseByteArrayElements(env, map, m, 0);
    release_pixels(env, rgba, px);
}

/* One map for r, g and b. */
JNI(SmoothFilter, taken)(TAKEN_ARGS, jbyteArray map)
{
    map_run(env, w, h, get_pixels(env, rgba), rgba, map, 0);
}

JNI(SmoothFilter, preview)(PREVIEW_ARGS, jbyteArray map)
{
    map_run(env, w, h, get_preview_pixels(env, w, h, yuv, rgba), rgba, map, 0);
}

/* 768 bytes: the r, g and b maps in turn. */
JNI(CurveFilter, taken)(TAKEN_ARGS, jbyteArray curve)
{
    map_run(env, w, h, get_pixels(env, rgba), rgba, curve, 256);
}

JNI(CurveFilter, preview)(PREVIEW_ARGS, jbyteArray curve)
{
    map_run(env, w, h, get_preview_pixels(env, w, h, yuv, rgba), rgba, curve, 256);
}

static void lomo_run(JNIEnv *env, jint w, jint h, jint *px, jintArray rgba, jbyteArray map)
{
    jbyte *m = (*env)->GetByteArrayElements(env, map, NULL);
    lomo(w, h, (unsigned char *) px, m);
    (*env)->ReleaseByteArrayElements(env, map, m, 0);
    release_pixels(env, rgba, px);
}

JNI(LomoFilter, taken)(TAKEN_ARGS, jbyteArray map)
{
    lomo_run(env, w, h, get_pixels(env, rgba), rgba, map);
}

JNI(LomoFilter, preview)(PREVIEW_ARGS, jbyteArray map)
{
    lomo_run(env, w, h, get_preview_pixels(env, w, h, yuv, rgba), rgba, map);
}

JNI(SingleColorFilter, taken)(TAKEN_ARGS, jint r, jint g, jint b)
{
    jint *px = get_pixels(env, rgba);
    single_color(w * h, (unsigned char *) px, r, g, b);
    release_pixels(env, rgba, px);
}

JNI(SingleColorFilter, preview)(PREVIEW_ARGS, jint r, jint g, jint b)
{
    jint *px = get_preview_pixels(env, w, h, yuv, rgba);
    single_color(w * h, (unsigned char *) px, r, g, b);
    release_pixels(env, rgba, px);
}

JNI(SpherizeFilter, taken)(TAKEN_ARGS, jint x, jint y, jint radius)
{
    jint *px = get_pixels(env, rgba);
    spherize(w, h, px, x, y, radius);
    release_pixels(env, rgba, px);
}

JNI(SpherizeFilter, preview)(PREVIEW_ARGS, jint x, jint y, jint radius)
{
    jint *px = get_preview_pixels(env, w, h, yuv, rgba);
    spherize(w, h, px, x, y, radius);
    release_pixels(env, rgba, px);
}

/* The filters whose rule needs nothing but the pixels. */
#define PIXELS_ONLY(cls, rule, type) \
    JNI(cls, taken)(TAKEN_ARGS) \
    { \
        jint *px = get_pixels(env, rgba); \
        rule(w, h, (type) px); \
        release_pixels(env, rgba, px); \
    } \
    JNI(cls, preview)(PREVIEW_ARGS) \
    { \
        jint *px = get_preview_pixels(env, w, h, yuv, rgba); \
        rule(w, h, (type) px); \
        release_pixels(env, rgba, px); \
    }

PIXELS_ONLY(ReliefFilter, relief, unsigned char *)
PIXELS_ONLY(SunshineFilter, sunshine, unsigned char *)
PIXELS_ONLY(OilsFilter, oils, unsigned char *)
PIXELS_ONLY(SketchFilter, sketch, unsigned char *)
PIXELS_ONLY(MirrorFilter, mirror, jint *)
