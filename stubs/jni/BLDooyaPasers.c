/*
 * Stand-in for the rack codec library libBLDooyaPasers.so (com.norvidor.dooyapasers.BLDooyaPasers).
 * Frames, one unsigned byte per field, times in minutes; the rack models of the network stand-in
 * (cn.com.broadlink.blnetwork.LanDevice) answer in the same layout.
 *
 * Rack (20098)
 *   query   10
 *   set     11 mode minutes
 *           mode: command bits UP 01, DOWN 02, SHUT 04 (stop), LIGHT 08, CLEAN 10, DRYING 20;
 *           LIGHT and CLEAN toggle (disinfection runs 20 min); DRYING stops drying when on,
 *           else starts it for `minutes`
 *   status  12 mode end errorCode dryingTime dryAllTime cleanTime cleanAllTime
 *           mode: UP or DOWN while moving, SHUT when still, plus LIGHT, CLEAN, DRYING when on;
 *           end: 1 at the upper limit, 2 at the lower limit, 0 between
 * New rack (20244)
 *   query   20
 *   set     21 flag action windDry light hotDry disinfection anion
 *           (sent behind the 2-byte little-endian length of packageV2Data)
 *           flag bits: 01 motion (action 0 stop, 1 up, 2 down), 02 wind dry, 04 light, 08 hot dry,
 *           10 disinfection, 20 anion; windDry and hotDry 1..4 run 30/60/90/120 min, 0 stops;
 *           the others 1 on, 0 off (disinfection and anion run 20 min)
 *   status  22 anion disinfection hotDry light windDry end action errorCode
 *           cleanTime dryingTime anionTime windDryTime   (remaining minutes)
 */
#include <jni.h>

static const char *RACK[] = { "setMode", "setEnd", "setErrorCode", "setDryingTime",
        "setDryAllTime", "setCleanTime", "setCleanAllTime" };
static const char *NEW_RACK[] = { "setAnion", "setDisinfection", "setHotDry", "setLight",
        "setWindDry", "setEnd", "setAction", "setErrorCode", "setCleanTime", "setDryingTime",
        "setAnionTime", "setWindDryTime" };

static jbyteArray frame(JNIEnv *env, const jbyte *b, int n) {
    jbyteArray a = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, a, 0, n, b);
    return a;
}

/* A status frame with `head` and the n fields named by the setters, into a new `cls`; else null. */
static jobject parse(JNIEnv *env, jbyteArray a, int head, const char *cls, const char **setters,
        int n) {
    unsigned char f[16];
    if (a == NULL || (*env)->GetArrayLength(env, a) != n + 1) return NULL;
    (*env)->GetByteArrayRegion(env, a, 0, n + 1, (jbyte *) f);
    if (f[0] != head) return NULL;
    jclass c = (*env)->FindClass(env, cls);
    jobject o = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    for (int i = 0; i < n; i++)
        (*env)->CallVoidMethod(env, o, (*env)->GetMethodID(env, c, setters[i], "(I)V"),
                (jint) f[i + 1]);
    return o;
}

JNIEXPORT jbyteArray JNICALL Java_com_norvidor_dooyapasers_BLDooyaPasers_queryRacksDeviceStatue(
        JNIEnv *env, jobject self) {
    jbyte f[] = { 0x10 };
    return frame(env, f, 1);
}

JNIEXPORT jbyteArray JNICALL Java_com_norvidor_dooyapasers_BLDooyaPasers_setRacksstatue(
        JNIEnv *env, jobject self, jint mode, jint minutes) {
    jbyte f[] = { 0x11, (jbyte) mode, (jbyte) minutes };
    return frame(env, f, 3);
}

JNIEXPORT jobject JNICALL Java_com_norvidor_dooyapasers_BLDooyaPasers_parseRacksInfo(
        JNIEnv *env, jobject self, jbyteArray payload) {
    return parse(env, payload, 0x12, "com/norvidor/dooyapasers/data/RacksInfo", RACK, 7);
}

JNIEXPORT jbyteArray JNICALL Java_com_norvidor_dooyapasers_BLDooyaPasers_queryNewRacksDeviceStatue(
        JNIEnv *env, jobject self) {
    jbyte f[] = { 0x20 };
    return frame(env, f, 1);
}

JNIEXPORT jbyteArray JNICALL Java_com_norvidor_dooyapasers_BLDooyaPasers_setNewRacksstatue(
        JNIEnv *env, jobject self, jint flag, jint action, jint windDry, jint light, jint hotDry,
        jint disinfection, jint anion) {
    jbyte f[] = { 0x21, (jbyte) flag, (jbyte) action, (jbyte) windDry, (jbyte) light,
            (jbyte) hotDry, (jbyte) disinfection, (jbyte) anion };
    return frame(env, f, 8);
}

JNIEXPORT jobject JNICALL Java_com_norvidor_dooyapasers_BLDooyaPasers_parseNewRacksInfo(
        JNIEnv *env, jobject self, jbyteArray payload) {
    return parse(env, payload, 0x22, "com/norvidor/dooyapasers/data/NewRacksInfo", NEW_RACK, 12);
}
