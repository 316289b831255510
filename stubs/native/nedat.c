/*
 * Stand-in for the native library "nedat" behind com.netease.android.dat.library.DatManager.
 *
 * Here a .dat file holds its value as plain text: the key files in src/main/assets are this
 * project's own test keys (Base64 DER, made for the stand-in server in stubs/server), and
 * app_sign_private.dat holds the app sign the app configures, which nativeInit checks as the
 * dat version before any value is handed out.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    int inited;
} dat_manager;

static void throw_jni(JNIEnv *env, const char *msg) {
    jclass cls = (*env)->FindClass(env, "com/netease/android/dat/library/JNIException");
    if (cls != NULL) {
        (*env)->ThrowNew(env, cls, msg);
    }
}

/* The file's text without trailing white space, or NULL; the caller frees it. */
static char *read_text(const char *path) {
    FILE *f = fopen(path, "rb");
    if (f == NULL) {
        return NULL;
    }
    fseek(f, 0, SEEK_END);
    long size = ftell(f);
    fseek(f, 0, SEEK_SET);
    char *text = malloc(size + 1);
    size_t n = fread(text, 1, size, f);
    fclose(f);
    while (n > 0 && strchr(" \t\r\n", text[n - 1]) != NULL) {
        n--;
    }
    text[n] = '\0';
    return text;
}

JNIEXPORT jlong JNICALL
Java_com_netease_android_dat_library_DatManager_nativeCreateDatManager(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) calloc(1, sizeof(dat_manager));
}

JNIEXPORT jboolean JNICALL
Java_com_netease_android_dat_library_DatManager_nativeInit(JNIEnv *env, jobject self, jstring datFile,
                                                           jstring datVer, jobject context, jlong ptr) {
    dat_manager *manager = (dat_manager *) (intptr_t) ptr;
    if (manager == NULL || datFile == NULL || datVer == NULL) {
        return JNI_FALSE;
    }
    const char *path = (*env)->GetStringUTFChars(env, datFile, NULL);
    const char *ver = (*env)->GetStringUTFChars(env, datVer, NULL);
    char *text = read_text(path);
    manager->inited = text != NULL && strcmp(text, ver) == 0;
    free(text);
    (*env)->ReleaseStringUTFChars(env, datFile, path);
    (*env)->ReleaseStringUTFChars(env, datVer, ver);
    return manager->inited ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL
Java_com_netease_android_dat_library_DatManager_nativeGetDataFromDatFile(JNIEnv *env, jobject self,
                                                                         jstring keyName, jlong ptr) {
    dat_manager *manager = (dat_manager *) (intptr_t) ptr;
    if (manager == NULL || !manager->inited) {
        throw_jni(env, "DatManager is not initialized");
        return NULL;
    }
    const char *path = (*env)->GetStringUTFChars(env, keyName, NULL);
    char *text = read_text(path);
    (*env)->ReleaseStringUTFChars(env, keyName, path);
    if (text == NULL) {
        throw_jni(env, "dat file not found");
        return NULL;
    }
    jstring value = (*env)->NewStringUTF(env, text);
    free(text);
    return value;
}

JNIEXPORT void JNICALL
Java_com_netease_android_dat_library_DatManager_nativeDestroy(JNIEnv *env, jobject self, jlong ptr) {
    free((void *) (intptr_t) ptr);
}

JNIEXPORT jstring JNICALL
Java_com_netease_android_dat_library_DatManager_nativeGetVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "stub");
}
