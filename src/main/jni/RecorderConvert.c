/*
 * RecorderConvert: the native converters of encoder/ImageUtil (System.loadLibrary("RecorderConvert")).
 *
 * Converts an ARGB_8888 android.graphics.Bitmap into one YUV 4:2:0 frame for the H.264 encoder:
 *   ConvertARGB8888ToYUV420SP -> COLOR_FormatYUV420SemiPlanar: Y plane, then interleaved U,V (NV12)
 *   ConvertARGB8888ToYUV420P  -> COLOR_FormatYUV420Planar:     Y plane, then U plane, then V plane (I420)
 * The output holds width * height * 3 / 2 bytes; width and height are even (ScreenRecorder rounds them).
 *
 * The pixels are read with the Java method Bitmap.getPixels(int[], int, int, int, int, int, int)
 * through JNI, so the library needs only jni.h (not the NDK's jnigraphics) and builds for any JVM.
 * Colours use the BT.601 limited-range integer formulas; each chroma sample is the average of its
 * 2x2 block.
 */
#include <jni.h>

static unsigned char clamp255(int v) {
    return (unsigned char) (v < 0 ? 0 : (v > 255 ? 255 : v));
}

static int rgb_y(int r, int g, int b) {
    return ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
}

static int rgb_u(int r, int g, int b) {
    return ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
}

static int rgb_v(int r, int g, int b) {
    return ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
}

static void throw_illegal_argument(JNIEnv *env, const char *message) {
    jclass cls = (*env)->FindClass(env, "java/lang/IllegalArgumentException");
    if (cls != NULL) {
        (*env)->ThrowNew(env, cls, message);
    }
}

/*
 * planar = 0: U and V interleaved after Y (YUV420SP); planar = 1: U plane then V plane (YUV420P).
 * On any failure a Java exception is left pending and the output is not (fully) written.
 */
static void convert(JNIEnv *env, jobject bitmap, jbyteArray output, jint width, jint height, int planar) {
    if (bitmap == NULL || output == NULL) {
        throw_illegal_argument(env, "bitmap and output must not be null");
        return;
    }
    if (width <= 0 || height <= 0 || (width & 1) || (height & 1)) {
        throw_illegal_argument(env, "width and height must be positive and even");
        return;
    }
    jlong frameSize = (jlong) width * height;
    if ((*env)->GetArrayLength(env, output) < frameSize * 3 / 2) {
        throw_illegal_argument(env, "output is smaller than width * height * 3 / 2");
        return;
    }

    jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
    jmethodID getPixels = (*env)->GetMethodID(env, bitmapClass, "getPixels", "([IIIIIII)V");
    (*env)->DeleteLocalRef(env, bitmapClass);
    if (getPixels == NULL) {
        return;
    }
    jintArray pixelArray = (*env)->NewIntArray(env, (jsize) frameSize);
    if (pixelArray == NULL) {
        return;
    }
    (*env)->CallVoidMethod(env, bitmap, getPixels, pixelArray, 0, width, 0, 0, width, height);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->DeleteLocalRef(env, pixelArray);
        return;
    }

    /* Critical access avoids copying both arrays; no JNI call happens until they are released. */
    jint *pixels = (*env)->GetPrimitiveArrayCritical(env, pixelArray, NULL);
    if (pixels == NULL) {
        (*env)->DeleteLocalRef(env, pixelArray);
        return;
    }
    jbyte *out = (*env)->GetPrimitiveArrayCritical(env, output, NULL);
    if (out == NULL) {
        (*env)->ReleasePrimitiveArrayCritical(env, pixelArray, pixels, JNI_ABORT);
        (*env)->DeleteLocalRef(env, pixelArray);
        return;
    }

    unsigned char *yPlane = (unsigned char *) out;
    unsigned char *uvPlane = yPlane + frameSize;
    unsigned char *vPlane = uvPlane + frameSize / 4;
    int chromaWidth = width / 2;

    for (int j = 0; j < height; j += 2) {
        for (int i = 0; i < width; i += 2) {
            int sumR = 0, sumG = 0, sumB = 0;
            for (int dy = 0; dy < 2; dy++) {
                for (int dx = 0; dx < 2; dx++) {
                    jlong index = (jlong) (j + dy) * width + i + dx;
                    unsigned int argb = (unsigned int) pixels[index];
                    int r = (argb >> 16) & 0xff;
                    int g = (argb >> 8) & 0xff;
                    int b = argb & 0xff;
                    yPlane[index] = clamp255(rgb_y(r, g, b));
                    sumR += r;
                    sumG += g;
                    sumB += b;
                }
            }
            int r = (sumR + 2) >> 2, g = (sumG + 2) >> 2, b = (sumB + 2) >> 2;
            jlong chromaIndex = (jlong) (j / 2) * chromaWidth + i / 2;
            if (planar) {
                uvPlane[chromaIndex] = clamp255(rgb_u(r, g, b));
                vPlane[chromaIndex] = clamp255(rgb_v(r, g, b));
            } else {
                uvPlane[chromaIndex * 2] = clamp255(rgb_u(r, g, b));
                uvPlane[chromaIndex * 2 + 1] = clamp255(rgb_v(r, g, b));
            }
        }
    }

    (*env)->ReleasePrimitiveArrayCritical(env, output, out, 0);
    (*env)->ReleasePrimitiveArrayCritical(env, pixelArray, pixels, JNI_ABORT);
    (*env)->DeleteLocalRef(env, pixelArray);
}

JNIEXPORT void JNICALL
Java_com_quatenex_nuttywke_android_encoder_ImageUtil_ConvertARGB8888ToYUV420SP(
        JNIEnv *env, jclass clazz, jobject input, jbyteArray output, jint width, jint height) {
    (void) clazz;
    convert(env, input, output, width, height, 0);
}

JNIEXPORT void JNICALL
Java_com_quatenex_nuttywke_android_encoder_ImageUtil_ConvertARGB8888ToYUV420P(
        JNIEnv *env, jclass clazz, jobject input, jbyteArray output, jint width, jint height) {
    (void) clazz;
    convert(env, input, output, width, height, 1);
}
