/*
 * native-lib: the natives behind com.torrolin.videomerge.JniUtils. Merge geometry for the preview
 * and the save, the hand-offs to ImageUtil (loading FFmpeg, running the merge) and the ffmpeg
 * arguments of a merge built from VideoProperty, VideoInfo[] and AudioInfo[].
 */
#include <jni.h>
#include <math.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Styles as merge.MergeUtil numbers them (VideoProperty.getMode()). */
#define STYLE_TOP_BOTTOM 2
#define STYLE_ONE_AFTER_ANOTHER 3
#define STYLE_PIP 4

#define FPS 30
#define PIP_HEIGHT_SHARE 0.4
#define WATERMARK_WIDTH_SHARE 0.3

/* ---------- geometry ---------- */

/* Rounds down to an even size, as yuv420p video needs; never below 2. */
static int even(double v) {
    int i = (int) floor(v + 1e-6);
    i -= i & 1;
    return i < 2 ? 2 : i;
}

static int max_int(int a, int b) {
    return a > b ? a : b;
}

/* Fits w x h into bw x bh keeping the aspect ratio. */
static void fit(double w, double h, double bw, double bh, int *ow, int *oh) {
    double s = fmin(bw / w, bh / h);
    *ow = even(w * s);
    *oh = even(h * s);
}

/* The default picture in picture: 40% of the canvas height, in the second source's aspect. */
static void pip_overlay(int cw, int ch, int w2, int h2, int *ow, int *oh) {
    *oh = even(ch * PIP_HEIGHT_SHARE);
    *ow = even((double) *oh * w2 / h2);
}

/* Sources [0..3] and canvas [4..5] of a style with no bars around the sources. */
static void natural_dims(int style, int w1, int h1, int w2, int h2, int d[6]) {
    if (style == STYLE_TOP_BOTTOM) {
        int w = even(max_int(w1, w2));
        d[0] = w;
        d[1] = even((double) h1 * w / w1);
        d[2] = w;
        d[3] = even((double) h2 * w / w2);
        d[4] = w;
        d[5] = d[1] + d[3];
    } else if (style == STYLE_PIP || style == STYLE_ONE_AFTER_ANOTHER) {
        d[0] = d[4] = even(w1);
        d[1] = d[5] = even(h1);
        if (style == STYLE_PIP) {
            pip_overlay(d[4], d[5], w2, h2, &d[2], &d[3]);
        } else {
            fit(w2, h2, d[4], d[5], &d[2], &d[3]);
        }
    } else {
        int h = even(max_int(h1, h2));
        d[0] = even((double) w1 * h / h1);
        d[1] = h;
        d[2] = even((double) w2 * h / h2);
        d[3] = h;
        d[4] = d[0] + d[2];
        d[5] = h;
    }
}

static jintArray int_array(JNIEnv *env, const int *values, int count) {
    jint out[6];
    for (int i = 0; i < count; i++) {
        out[i] = values[i];
    }
    jintArray array = (*env)->NewIntArray(env, count);
    (*env)->SetIntArrayRegion(env, array, 0, count, out);
    return array;
}

JNIEXPORT jintArray JNICALL
Java_com_torrolin_videomerge_JniUtils_getInputDimensionsWithoutBlckBarsJNI(JNIEnv *env, jclass clazz, jobject context,
        jint style, jint w1, jint h1, jint w2, jint h2) {
    int d[6] = {0, 0, 0, 0, 0, 0};
    if (w1 > 0 && h1 > 0 && w2 > 0 && h2 > 0) {
        natural_dims(style, w1, h1, w2, h2, d);
    }
    return int_array(env, d, 6);
}

/* The sources fitted into a canvas of cw x ch: [0..3] sources, [4..5] the canvas. */
JNIEXPORT jintArray JNICALL
Java_com_torrolin_videomerge_JniUtils_getInputDimensionsJNI(JNIEnv *env, jclass clazz, jobject context,
        jint style, jint w1, jint h1, jint w2, jint h2, jint cw, jint ch) {
    int d[6] = {0, 0, 0, 0, cw, ch};
    if (w1 > 0 && h1 > 0 && w2 > 0 && h2 > 0 && cw > 0 && ch > 0) {
        if (style == STYLE_PIP) {
            fit(w1, h1, cw, ch, &d[0], &d[1]);
            pip_overlay(cw, ch, w2, h2, &d[2], &d[3]);
        } else if (style == STYLE_ONE_AFTER_ANOTHER) {
            fit(w1, h1, cw, ch, &d[0], &d[1]);
            fit(w2, h2, cw, ch, &d[2], &d[3]);
        } else {
            natural_dims(style, w1, h1, w2, h2, d);
            double s = fmin((double) cw / d[4], (double) ch / d[5]);
            for (int i = 0; i < 4; i++) {
                d[i] = even(d[i] * s);
            }
        }
        d[4] = cw;
        d[5] = ch;
    }
    return int_array(env, d, 6);
}

/* inputWidth x inputHeight fitted into width x height, keeping the aspect ratio. */
JNIEXPORT jintArray JNICALL
Java_com_torrolin_videomerge_JniUtils_getResizeDimensJNI(JNIEnv *env, jclass clazz, jobject context,
        jfloat inputWidth, jfloat inputHeight, jfloat width, jfloat height) {
    int d[2] = {0, 0};
    if (inputWidth > 0 && inputHeight > 0 && width > 0 && height > 0) {
        fit(inputWidth, inputHeight, width, height, &d[0], &d[1]);
    }
    return int_array(env, d, 2);
}

/* ---------- hand-offs to ImageUtil ---------- */

static jobject image_util(JNIEnv *env, jclass *cls) {
    *cls = (*env)->FindClass(env, "com/torrolin/videomerge/ImageUtil");
    return (*env)->NewObject(env, *cls, (*env)->GetMethodID(env, *cls, "<init>", "()V"));
}

/* Loads FFmpeg: ImageUtil.loadFFMpegBinary(context, ffmpeg), whose result the caller keeps. */
JNIEXPORT jobject JNICALL
Java_com_torrolin_videomerge_JniUtils_printLogJNI(JNIEnv *env, jclass clazz, jobject context, jobject ffmpeg,
        jstring logLabel) {
    jclass cls;
    jobject util = image_util(env, &cls);
    jmethodID load = (*env)->GetMethodID(env, cls, "loadFFMpegBinary",
            "(Landroid/content/Context;Lcom/fennotro/libffmpeg/FFmpeg;)Lcom/fennotro/libffmpeg/FFmpeg;");
    return (*env)->CallObjectMethod(env, util, load, context, ffmpeg);
}

/* Runs the merge: ImageUtil.executeAddWmCommand with the watermark PNG's path. */
JNIEXPORT void JNICALL
Java_com_torrolin_videomerge_JniUtils_printCyberLogJNI(JNIEnv *env, jclass clazz, jobject context,
        jobject videoProperty, jobject ffmpeg, jobject handler, jstring logLabel, jstring watermarkPath) {
    jclass cls;
    jobject util = image_util(env, &cls);
    jmethodID run = (*env)->GetMethodID(env, cls, "executeAddWmCommand",
            "(Landroid/content/Context;Lcom/torrolin/videomerge/service/VideoProperty;Lcom/fennotro/libffmpeg/FFmpeg;"
            "Lcom/fennotro/libffmpeg/ExecuteBinaryResponseHandler;Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, util, run, context, videoProperty, ffmpeg, handler, watermarkPath);
}

/* ---------- Java getters ---------- */

static jmethodID getter(JNIEnv *env, jobject o, const char *name, const char *sig) {
    jclass cls = (*env)->GetObjectClass(env, o);
    jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
    (*env)->DeleteLocalRef(env, cls);
    return m;
}

static int get_int(JNIEnv *env, jobject o, const char *name) {
    return (*env)->CallIntMethod(env, o, getter(env, o, name, "()I"));
}

static long long get_long(JNIEnv *env, jobject o, const char *name) {
    return (*env)->CallLongMethod(env, o, getter(env, o, name, "()J"));
}

static double get_float(JNIEnv *env, jobject o, const char *name) {
    return (*env)->CallFloatMethod(env, o, getter(env, o, name, "()F"));
}

static int get_bool(JNIEnv *env, jobject o, const char *name) {
    return (*env)->CallBooleanMethod(env, o, getter(env, o, name, "()Z"));
}

/* A malloc'd copy of a Java string, or of "" for null. */
static char *copy_string(JNIEnv *env, jstring s) {
    if (s == NULL) {
        return strdup("");
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static char *get_string(JNIEnv *env, jobject o, const char *name) {
    jstring s = (jstring) (*env)->CallObjectMethod(env, o, getter(env, o, name, "()Ljava/lang/String;"));
    char *copy = copy_string(env, s);
    if (s != NULL) {
        (*env)->DeleteLocalRef(env, s);
    }
    return copy;
}

/* ---------- building the command ---------- */

typedef struct {
    char *text;
    size_t length, capacity;
} Buffer;

static void append(Buffer *b, const char *format, ...) {
    va_list args;
    va_start(args, format);
    int needed = vsnprintf(NULL, 0, format, args);
    va_end(args);
    if (b->length + needed + 1 > b->capacity) {
        b->capacity = (b->length + needed + 1) * 2;
        b->text = realloc(b->text, b->capacity);
    }
    va_start(args, format);
    vsnprintf(b->text + b->length, needed + 1, format, args);
    va_end(args);
    b->length += needed;
}

typedef struct {
    char **items;
    int count, capacity;
} Args;

static void add_arg(Args *a, const char *value) {
    if (a->count == a->capacity) {
        a->capacity = a->capacity ? a->capacity * 2 : 64;
        a->items = realloc(a->items, a->capacity * sizeof(char *));
    }
    a->items[a->count++] = strdup(value);
}

/* Whether this ffmpeg has the filters of the HDR tone mapping (FFmpegKit's "-filters" listing). */
static int has_tonemap_filters(JNIEnv *env) {
    jclass kit = (*env)->FindClass(env, "com/arthenica/ffmpegkit/FFmpegKit");
    jmethodID execute = (*env)->GetStaticMethodID(env, kit, "execute",
            "(Ljava/lang/String;)Lcom/arthenica/ffmpegkit/FFmpegSession;");
    jobject session = (*env)->CallStaticObjectMethod(env, kit, execute, (*env)->NewStringUTF(env, "-hide_banner -filters"));
    char *filters = get_string(env, session, "getAllLogsAsString");
    int found = strstr(filters, " zscale ") != NULL && strstr(filters, " tonemap ") != NULL;
    free(filters);
    return found;
}

/* HDR (1 = PQ, 2 = HLG) to SDR BT.709, in front of a source's filters. */
static void tonemap(Buffer *g, int hdr, int transferType, int filtersExist) {
    if (hdr && filtersExist) {
        append(g, "zscale=tin=%s:pin=bt2020:min=bt2020nc:t=linear:npl=100,format=gbrpf32le,zscale=p=bt709,"
                  "tonemap=tonemap=hable:desat=0,zscale=t=bt709:m=bt709:r=tv,format=yuv420p,",
               transferType == 2 ? "arib-std-b67" : "smpte2084");
    }
}

/*
 * The ffmpeg arguments of a merge (without the binary's name). The canvas is the property's
 * video size. Two-source styles place source 1 and 2 side by side, one above the other, or the
 * second as a (rotated) picture in picture over the first; they play together, or in turn in the
 * ONEAFTERANOTHER play mode, each holding its frame while the other plays. STYLE_ONE_AFTER_ANOTHER
 * joins all videos, each fitted into the canvas. Each audio entry is cut to its crop range and
 * starts at its start time; the watermark PNG sits at the bottom right when it is to be shown.
 */
JNIEXPORT jobjectArray JNICALL
Java_com_torrolin_videomerge_JniUtils_multiAudioVideoLoopCommandJNI(JNIEnv *env, jclass clazz, jobject context,
        jlong totalDurationMs, jobjectArray audioArr, jobject vp, jobjectArray videoArr, jstring outputPath,
        jstring watermarkPath) {
    int style = get_int(env, vp, "getMode");
    int W = even(get_int(env, vp, "getVideo_width"));
    int H = even(get_int(env, vp, "getVideo_height"));
    double total = totalDurationMs / 1000.0;
    char *playMode = get_string(env, vp, "getPlayMode");
    int inTurn = strcmp(playMode, "ONEAFTERANOTHER") == 0;
    free(playMode);
    int videoCount = videoArr == NULL ? 0 : (*env)->GetArrayLength(env, videoArr);
    int audioCount = audioArr == NULL ? 0 : (*env)->GetArrayLength(env, audioArr);
    int joined = style == STYLE_ONE_AFTER_ANOTHER && videoCount > 0;

    Args a = {NULL, 0, 0};
    Buffer g = {NULL, 0, 0};
    add_arg(&a, "-y");
    add_arg(&a, "-hide_banner");

    int anyHdr = joined ? 0 : (get_bool(env, vp, "isHdrFirstVideo") || get_bool(env, vp, "isHdrSecondVideo"));
    for (int i = 0; joined && i < videoCount; i++) {
        jobject v = (*env)->GetObjectArrayElement(env, videoArr, i);
        anyHdr |= get_bool(env, v, "isHdrVideo");
        (*env)->DeleteLocalRef(env, v);
    }
    int filtersExist = anyHdr && has_tonemap_filters(env);

    int input = 0;
    if (joined) {
        for (int i = 0; i < videoCount; i++, input++) {
            jobject v = (*env)->GetObjectArrayElement(env, videoArr, i);
            char *path = get_string(env, v, "getPath");
            add_arg(&a, "-i");
            add_arg(&a, path);
            append(&g, "[%d:v]", input);
            tonemap(&g, get_bool(env, v, "isHdrVideo"), get_int(env, v, "getHdrTransferType"), filtersExist);
            append(&g, "setpts=PTS-STARTPTS,fps=%d,scale=%d:%d:force_original_aspect_ratio=decrease:force_divisible_by=2,"
                       "pad=%d:%d:(ow-iw)/2:(oh-ih)/2,setsar=1,tpad=stop_mode=clone:stop_duration=%.3f[v%d];",
                   FPS, W, H, W, H, get_long(env, v, "getVideoFrameTime") / 1000.0, i);
            free(path);
            (*env)->DeleteLocalRef(env, v);
        }
        for (int i = 0; i < videoCount; i++) {
            append(&g, "[v%d]", i);
        }
        append(&g, "concat=n=%d:v=1:a=0[vm];", videoCount);
    } else {
        int s[4] = {get_int(env, vp, "getSource_width1"), get_int(env, vp, "getSource_height1"),
                    get_int(env, vp, "getSource_width2"), get_int(env, vp, "getSource_height2")};
        for (int i = 0; i < 4; i++) {
            s[i] = even(s[i]);
        }
        double start2 = inTurn ? get_long(env, vp, "getVideo1Duration") / 1000.0 : 0;
        int x1, y1, x2, y2, rotatedW = 0, rotatedH = 0;
        double rotation = 0;
        if (style == STYLE_PIP) {
            if (s[0] > W || s[1] > H) {
                fit(s[0], s[1], W, H, &s[0], &s[1]);
            }
            x1 = (W - s[0]) / 2;
            y1 = (H - s[1]) / 2;
            double cw = get_int(env, vp, "getCanvasWidth"), ch = get_int(env, vp, "getCanvasHeight");
            double ow = get_float(env, vp, "getOverlayWidth"), oh = get_float(env, vp, "getOverlayHeight");
            if (cw > 0 && ch > 0 && ow > 0 && oh > 0) {
                /* placed on the preview canvas: scaled to this canvas */
                double sx = W / cw, sy = H / ch;
                s[2] = even(ow * sx);
                s[3] = even(oh * sy);
                rotation = get_float(env, vp, "getOverlayRotation");
                rotatedW = even(fmax(get_float(env, vp, "getOverlayFinalWidth"), ow) * sx);
                rotatedH = even(fmax(get_float(env, vp, "getOverlayFinalHeight"), oh) * sy);
                x2 = (int) lround(get_float(env, vp, "getOverlayFinaX") * sx);
                y2 = (int) lround(get_float(env, vp, "getOverlayFinaY") * sy);
            } else {
                x2 = (W - s[2]) / 2;
                y2 = (H - s[3]) / 2;
            }
        } else if (style == STYLE_TOP_BOTTOM) {
            x1 = (W - s[0]) / 2;
            y1 = (H - (s[1] + s[3])) / 2;
            x2 = (W - s[2]) / 2;
            y2 = y1 + s[1];
        } else {
            x1 = (W - (s[0] + s[2])) / 2;
            y1 = (H - s[1]) / 2;
            x2 = x1 + s[0];
            y2 = (H - s[3]) / 2;
        }
        const char *getters[2][3] = {{"getSource_Path1", "isHdrFirstVideo", "getHdrFirstTransferType"},
                                     {"getSource_Path2", "isHdrSecondVideo", "getHdrSecondTransferType"}};
        for (int i = 0; i < 2; i++, input++) {
            char *path = get_string(env, vp, getters[i][0]);
            add_arg(&a, "-i");
            add_arg(&a, path);
            free(path);
            append(&g, "[%d:v]", input);
            tonemap(&g, get_bool(env, vp, getters[i][1]), get_int(env, vp, getters[i][2]), filtersExist);
            append(&g, "setpts=PTS-STARTPTS,fps=%d,scale=%d:%d,setsar=1,"
                       "tpad=start_mode=clone:start_duration=%.3f:stop_mode=clone:stop_duration=%.3f,"
                       "trim=duration=%.3f,setpts=PTS-STARTPTS",
                   FPS, s[2 * i], s[2 * i + 1], i == 1 ? start2 : 0.0, total, total);
            if (i == 1 && rotation != 0) {
                append(&g, ",format=rgba,rotate=a=%f*PI/180:ow=%d:oh=%d:c=none", rotation, rotatedW, rotatedH);
            }
            append(&g, "[v%d];", i);
        }
        append(&g, "color=c=black:s=%dx%d:r=%d:d=%.3f[bg];[bg][v0]overlay=%d:%d[b1];[b1][v1]overlay=%d:%d[vm];",
               W, H, FPS, total, x1, y1, x2, y2);
    }

    int mixed = 0;
    for (int i = 0; i < audioCount; i++) {
        jobject info = (*env)->GetObjectArrayElement(env, audioArr, i);
        long long startTime = get_long(env, info, "getStartTime");
        long long cropStart = get_long(env, info, "getCropStartTime");
        long long length = get_long(env, info, "getCropEndTime") - cropStart;
        long long placed = get_long(env, info, "getEndTime") - startTime;
        if (placed < length) {
            length = placed;
        }
        /* a stream that begins later in its file keeps that lead */
        long long lead = get_long(env, info, "getStartAudioTime") - cropStart;
        long long delay = startTime + (lead > 0 ? lead : 0);
        if (length > 0) {
            char *path = get_string(env, info, "getPath");
            add_arg(&a, "-i");
            add_arg(&a, path);
            free(path);
            append(&g, "[%d:a]atrim=start=%.3f:duration=%.3f,asetpts=PTS-STARTPTS,"
                       "aformat=sample_rates=44100:channel_layouts=stereo,adelay=delays=%lld:all=1[a%d];",
                   input++, cropStart / 1000.0, length / 1000.0, delay, mixed++);
        }
        (*env)->DeleteLocalRef(env, info);
    }
    if (mixed > 0) {
        for (int i = 0; i < mixed; i++) {
            append(&g, "[a%d]", i);
        }
        append(&g, "amix=inputs=%d:duration=longest:dropout_transition=0:normalize=0[aout];", mixed);
    }

    char *watermark = copy_string(env, watermarkPath);
    if (get_bool(env, vp, "isShowWaterMark") && watermark[0] != '\0') {
        add_arg(&a, "-i");
        add_arg(&a, watermark);
        append(&g, "[%d:v]scale=%d:-2,format=rgba[wm];[vm][wm]overlay=W-w:H-h,format=yuv420p[vout]",
               input++, even(W * WATERMARK_WIDTH_SHARE));
    } else {
        append(&g, "[vm]format=yuv420p[vout]");
    }
    free(watermark);

    add_arg(&a, "-filter_complex");
    add_arg(&a, g.text);
    free(g.text);
    add_arg(&a, "-map");
    add_arg(&a, "[vout]");
    if (mixed > 0) {
        add_arg(&a, "-map");
        add_arg(&a, "[aout]");
        add_arg(&a, "-c:a");
        add_arg(&a, "aac");
        add_arg(&a, "-b:a");
        add_arg(&a, "128k");
    }
    add_arg(&a, "-c:v");
    add_arg(&a, "libx264");
    add_arg(&a, "-preset");
    add_arg(&a, "veryfast");
    add_arg(&a, "-t");
    char seconds[32];
    snprintf(seconds, sizeof seconds, "%.3f", total);
    add_arg(&a, seconds);
    add_arg(&a, "-movflags");
    add_arg(&a, "+faststart");
    char *output = copy_string(env, outputPath);
    add_arg(&a, output);
    free(output);

    jobjectArray result = (*env)->NewObjectArray(env, a.count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < a.count; i++) {
        jstring item = (*env)->NewStringUTF(env, a.items[i]);
        (*env)->SetObjectArrayElement(env, result, i, item);
        (*env)->DeleteLocalRef(env, item);
        free(a.items[i]);
    }
    free(a.items);
    return result;
}
