/* Stand-in for VerificationLib, the native library that com.valrero.app.CheckSign loads. The real
 * one checks the app's signature, a licence-like check: this stand-in refuses whatever it is given. */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_valrero_app_CheckSign_checkSha1(JNIEnv *env, jobject self, jobject context) {
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_valrero_app_CheckSign_getToken(JNIEnv *env, jobject self, jobject context,
                                                                  jstring userId) {
    return (*env)->NewStringUTF(env, "");
}
