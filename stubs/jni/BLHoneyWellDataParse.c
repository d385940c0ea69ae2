/*
 * Stand-in for libBLHoneyWellDataParse.so (com.example.bljnitest.BLHoneyWellDataParse), only the
 * one call the app makes. Switch control frame: A5 control state checksum (sum of the bytes before).
 */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL Java_com_example_bljnitest_BLHoneyWellDataParse_honyWellSwitchControl(
        JNIEnv *env, jobject self, jint control, jint state) {
    jbyte f[] = { (jbyte) 0xA5, (jbyte) control, (jbyte) state, (jbyte) (0xA5 + control + state) };
    jbyteArray a = (*env)->NewByteArray(env, 4);
    (*env)->SetByteArrayRegion(env, a, 0, 4, f);
    return a;
}
