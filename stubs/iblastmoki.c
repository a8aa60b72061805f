/*
 * Stand-in for libiblastmoki, the native game engine and renderer, which is not here.
 * One JNI function for each native method of the Java side: each writes one line to standard
 * error (System.err, so that a test can read it) naming the call and its arguments, and does
 * nothing else. nativeRender returns 1 so that the game goes on.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *format, ...)
{
	char line[1024];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);

	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject err = (*env)->GetStaticObjectField(env, system,
		(*env)->GetStaticFieldID(env, system, "err", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, err), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, err, println, (*env)->NewStringUTF(env, line));
}

/* The data callbacks: the length, then the bytes as text, with anything but printable ASCII as '?'. */
static void sayData(JNIEnv *env, const char *name, jbyteArray data, jint length)
{
	char text[512];
	jsize count = data ? (*env)->GetArrayLength(env, data) : 0;
	if (count > length)
		count = length;
	if (count > (jsize)sizeof text - 1)
		count = sizeof text - 1;
	if (count > 0)
		(*env)->GetByteArrayRegion(env, data, 0, count, (jbyte *)text);
	for (jsize i = 0; i < count; i++)
		if (text[i] < 32 || text[i] > 126)
			text[i] = '?';
	text[count > 0 ? count : 0] = 0;
	say(env, "%s %d %s", name, length, text);
}

#define GAME(name) Java_com_zenlanex_iblastmoki_iBlastMoki_##name
#define RENDERER(name) Java_com_zenlanex_iblastmoki_AppRenderer_##name
#define VIEW(name) Java_com_zenlanex_iblastmoki_AppGLSurfaceView_##name
#define DOWNLOAD(name) Java_com_zenlanex_iblastmoki_HTTPDownload_##name

JNIEXPORT void JNICALL GAME(nativeInitActivity)(JNIEnv *env, jobject self) { say(env, "nativeInitActivity"); }
JNIEXPORT jint JNICALL GAME(nativePause)(JNIEnv *env, jobject self) { say(env, "nativePause"); return 0; }
JNIEXPORT void JNICALL GAME(nativeResume)(JNIEnv *env, jobject self) { say(env, "nativeResume"); }
JNIEXPORT void JNICALL GAME(nativeDoneActivity)(JNIEnv *env, jobject self) { say(env, "nativeDoneActivity"); }
JNIEXPORT void JNICALL GAME(initActivity)(JNIEnv *env, jobject self) { say(env, "initActivity"); }
JNIEXPORT void JNICALL GAME(nativeSetRatediBlastMoki)(JNIEnv *env, jobject self) { say(env, "nativeSetRatediBlastMoki"); }

JNIEXPORT void JNICALL GAME(nativeEditName)(JNIEnv *env, jobject self, jstring name)
{
	const char *text = (*env)->GetStringUTFChars(env, name, NULL);
	say(env, "nativeEditName %s", text);
	(*env)->ReleaseStringUTFChars(env, name, text);
}

JNIEXPORT void JNICALL GAME(nativeOnAccelerate)(JNIEnv *env, jobject self, jdouble x, jdouble y, jdouble z)
{
	say(env, "nativeOnAccelerate %g %g %g", x, y, z);
}

JNIEXPORT void JNICALL GAME(nativeSetRatedLevel)(JNIEnv *env, jobject self, jint key, jint rate)
{
	say(env, "nativeSetRatedLevel %d %d", key, rate);
}

JNIEXPORT void JNICALL RENDERER(nativeInit)(JNIEnv *env, jclass cls) { say(env, "nativeInit"); }
JNIEXPORT void JNICALL RENDERER(nativeLoadingStart)(JNIEnv *env, jclass cls) { say(env, "nativeLoadingStart"); }
JNIEXPORT void JNICALL RENDERER(nativeDone)(JNIEnv *env, jclass cls) { say(env, "nativeDone"); }
JNIEXPORT void JNICALL RENDERER(nativeResize)(JNIEnv *env, jclass cls, jint w, jint h) { say(env, "nativeResize %d %d", w, h); }
JNIEXPORT jint JNICALL RENDERER(nativeRender)(JNIEnv *env, jclass cls) { say(env, "nativeRender"); return 1; }
JNIEXPORT void JNICALL RENDERER(nativeLoading)(JNIEnv *env, jclass cls) { say(env, "nativeLoading"); }

JNIEXPORT void JNICALL VIEW(nativeOnTouchEvent)(JNIEnv *env, jobject self, jint x, jint y, jint pointerId, jint action)
{
	say(env, "nativeOnTouchEvent %d %d %d %d", x, y, pointerId, action);
}

JNIEXPORT void JNICALL VIEW(nativeOnKeyEvent)(JNIEnv *env, jobject self, jint keyCode, jint action)
{
	say(env, "nativeOnKeyEvent %d %d", keyCode, action);
}

JNIEXPORT void JNICALL DOWNLOAD(nativeDidFinishLoading)(JNIEnv *env, jclass cls, jbyteArray data, jint length)
{
	sayData(env, "nativeDidFinishLoading", data, length);
}

JNIEXPORT void JNICALL DOWNLOAD(nativeDidFailWithError)(JNIEnv *env, jclass cls, jbyteArray data, jint length)
{
	sayData(env, "nativeDidFailWithError", data, length);
}
