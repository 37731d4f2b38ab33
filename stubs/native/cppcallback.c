/*
 * Stand-in for the game's native side (libcocos2dcpp): implements WJUtils' native
 * cppcallback(tag, param, action) by printing one line
 * "cppcallback tag=T action=A param=P" through Java's System.out.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_wj_utils_WJUtils_cppcallback(JNIEnv *env, jclass cls, jint tag, jstring param, jint action)
{
    const char *text = param == NULL ? NULL : (*env)->GetStringUTFChars(env, param, NULL);
    char line[4096];
    snprintf(line, sizeof line, "cppcallback tag=%d action=%d param=%s", (int) tag, (int) action, text == NULL ? "" : text);
    if (text != NULL)
        (*env)->ReleaseStringUTFChars(env, param, text);

    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jclass printStream = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}
