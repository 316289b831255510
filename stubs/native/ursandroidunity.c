/*
 * Stand-in for the native library "ursandroidunity" behind com.netease.urs.jni.NativeJni.
 *
 * It hands out this project's own test material, not the product's: constant 2 is a test AES key
 * (hex), and the package signature is the MD5 of a test signature made for the stand-in server.
 */
#include <jni.h>

static const char *TEST_AES_KEY = "d131f35dc4e6bf7e4e50cd34a18b3818";

static const jbyte TEST_SIGNATURE_MD5[16] = {
    0x93, 0xb6, 0xf9, 0x1e, 0xbc, 0x68, 0x6b, 0xc5, 0x88, 0xa3, 0xc6, 0xeb, 0x53, 0x66, 0x13, 0x05
};

JNIEXPORT jstring JNICALL
Java_com_netease_urs_jni_NativeJni_getConsts(JNIEnv *env, jclass cls, jint index) {
    return index == 2 ? (*env)->NewStringUTF(env, TEST_AES_KEY) : NULL;
}

JNIEXPORT jobject JNICALL
Java_com_netease_urs_jni_NativeJni_getSignatureMd5Bytes(JNIEnv *env, jclass cls, jobject context, jboolean all) {
    jbyteArray bytes = (*env)->NewByteArray(env, 16);
    (*env)->SetByteArrayRegion(env, bytes, 0, 16, TEST_SIGNATURE_MD5);
    return bytes;
}
