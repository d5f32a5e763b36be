/*
 * tradelib: the L1 encoding of com.talvetra.gamesdk.utils.Utils, in which DeviceIdUtils stores
 * the device id in its file. Each byte is mixed with a key stream derived from l1Key and its
 * position, so the output is as long as the input and decrypt(encrypt(x, k), k) gives back x.
 */
#include <jni.h>

static jbyte key_at(jint l1Key, jint i) {
    return (jbyte) ((l1Key * 31 + i * 7) & 0xff);
}

static jbyteArray transform(JNIEnv *env, jbyteArray in, jint len, jint l1Key, int forward) {
    jint size = (*env)->GetArrayLength(env, in);
    if (len < 0 || len > size) {
        len = size;
    }
    jbyteArray out = (*env)->NewByteArray(env, len);
    if (out == NULL) {
        return NULL;
    }
    jbyte *src = (*env)->GetByteArrayElements(env, in, NULL);
    jbyte *dst = (*env)->GetByteArrayElements(env, out, NULL);
    for (jint i = 0; i < len; i++) {
        if (forward) {
            dst[i] = (jbyte) (((src[i] ^ key_at(l1Key, i)) + l1Key) & 0xff);
        } else {
            dst[i] = (jbyte) (((src[i] - l1Key) & 0xff) ^ (key_at(l1Key, i) & 0xff));
        }
    }
    (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, dst, 0);
    return out;
}

JNIEXPORT jbyteArray JNICALL
Java_com_talvetra_gamesdk_utils_Utils_encrypt(JNIEnv *env, jclass clazz, jbyteArray data, jint dataLen, jint l1Key) {
    return transform(env, data, dataLen, l1Key, 1);
}

JNIEXPORT jbyteArray JNICALL
Java_com_talvetra_gamesdk_utils_Utils_decrypt(JNIEnv *env, jclass clazz, jbyteArray inData, jint inDataLen, jint l1Key) {
    return transform(env, inData, inDataLen, l1Key, 0);
}
