/*
 * Part of the stand-ins for the vendor NLU PLM tools libNLUPLMGenTool<xxYY>.so (included by their
 * .c files): each native forwards to the static method of the same name in the Java helper
 * com.sec.svoice.lang.NluPlmTool (stubs/main), which builds the personal-data SQLite tables.
 */
#include <jni.h>
#include <stdarg.h>

#define HELPER "com/sec/svoice/lang/NluPlmTool"

/* Calls the helper's static int method; 255 (the tools' general error) when it is missing. */
static jint helper_int(JNIEnv *env, const char *name, const char *sig, ...)
{
    jclass cls = (*env)->FindClass(env, HELPER);
    jmethodID m;
    va_list args;
    jint ret;

    if (cls == NULL) {
        return 255;
    }
    m = (*env)->GetStaticMethodID(env, cls, name, sig);
    if (m == NULL) {
        return 255;
    }
    va_start(args, sig);
    ret = (*env)->CallStaticIntMethodV(env, cls, m, args);
    va_end(args);
    return ret;
}

static jstring helper_version(JNIEnv *env)
{
    jclass cls = (*env)->FindClass(env, HELPER);
    jmethodID m = cls == NULL ? NULL : (*env)->GetStaticMethodID(env, cls, "getVersion",
            "()Ljava/lang/String;");

    return m == NULL ? NULL : (jstring) (*env)->CallStaticObjectMethod(env, cls, m);
}

#define NLU_TOOL(PREFIX) \
JNIEXPORT jint JNICALL PREFIX##_init(JNIEnv *env, jclass cls, jstring conf) \
{ \
    return helper_int(env, "init", "(Ljava/lang/String;)I", conf); \
} \
JNIEXPORT jint JNICALL PREFIX##_run(JNIEnv *env, jclass cls, jstring json, jstring mode, jstring db) \
{ \
    return helper_int(env, "run", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I", \
            json, mode, db); \
} \
JNIEXPORT jint JNICALL PREFIX##_exit(JNIEnv *env, jclass cls) \
{ \
    return helper_int(env, "exit", "()I"); \
} \
JNIEXPORT jstring JNICALL PREFIX##_getVersion(JNIEnv *env, jclass cls) \
{ \
    return helper_version(env); \
}
