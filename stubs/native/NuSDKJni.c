/*
 * Stand-in for the vendor's libNuSDKJni: a thin JNI shim. Every native method of NuSDKJni forwards
 * to the same-named static method of the Java stand-in NuSDKStub (stubs/java), with the NuSDKJni
 * object first. No logic here: the stand-in NVR is NuSDKStub.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define STR "Ljava/lang/String;"
#define DT "LNp_DateTime;"

/* Calls NuSDKStub.name; sig is the native's own signature, the arguments start with the NuSDKJni object. */
static jmethodID find(JNIEnv *e, jclass *cls, const char *name, const char *sig)
{
	char full[256];
	snprintf(full, sizeof full, "(LNuSDKJni;%s", sig + 1);
	*cls = (*e)->FindClass(e, "NuSDKStub");
	return *cls ? (*e)->GetStaticMethodID(e, *cls, name, full) : NULL;
}

static jint call(JNIEnv *e, const char *name, const char *sig, ...)
{
	jclass cls;
	jmethodID m = find(e, &cls, name, sig);
	if (!m)
		return 4;
	va_list ap;
	va_start(ap, sig);
	jint ret = (*e)->CallStaticIntMethodV(e, cls, m, ap);
	va_end(ap);
	return ret;
}

static jstring callString(JNIEnv *e, const char *name, const char *sig, ...)
{
	jclass cls;
	jmethodID m = find(e, &cls, name, sig);
	if (!m)
		return NULL;
	va_list ap;
	va_start(ap, sig);
	jstring ret = (jstring)(*e)->CallStaticObjectMethodV(e, cls, m, ap);
	va_end(ap);
	return ret;
}

JNIEXPORT jint JNICALL Java_NuSDKJni_initialSDK(JNIEnv *e, jobject o)
{ return call(e, "initialSDK", "()I", o); }
JNIEXPORT jint JNICALL Java_NuSDKJni_Create_1Handle(JNIEnv *e, jobject o, jint type, jstring user, jstring pw, jstring ip, jlong port)
{ return call(e, "Create_Handle", "(I" STR STR STR "J)I", o, type, user, pw, ip, port); }
JNIEXPORT jint JNICALL Java_NuSDKJni_Destroy_1Handle(JNIEnv *e, jobject o, jlong h)
{ return call(e, "Destroy_Handle", "(J)I", o, h); }
JNIEXPORT jint JNICALL Java_NuSDKJni_LiveView_1CreatePlayer(JNIEnv *e, jobject o, jlong h)
{ return call(e, "LiveView_CreatePlayer", "(J)I", o, h); }
JNIEXPORT jint JNICALL Java_NuSDKJni_LiveView_1DestroyPlayer(JNIEnv *e, jobject o, jlong p)
{ return call(e, "LiveView_DestroyPlayer", "(J)I", o, p); }
JNIEXPORT jint JNICALL Java_NuSDKJni_LiveView_1AttachSession(JNIEnv *e, jobject o, jlong p, jlong cam)
{ return call(e, "LiveView_AttachSession", "(JJ)I", o, p, cam); }
JNIEXPORT jint JNICALL Java_NuSDKJni_LiveView_1DetachSession(JNIEnv *e, jobject o, jlong p, jlong s)
{ return call(e, "LiveView_DetachSession", "(JJ)I", o, p, s); }
JNIEXPORT jint JNICALL Java_NuSDKJni_Control_1PTZ(JNIEnv *e, jobject o, jlong h, jlong cam, jint pan, jint tilt, jint zoom, jint focus)
{ return call(e, "Control_PTZ", "(JJIIII)I", o, h, cam, pan, tilt, zoom, focus); }
JNIEXPORT jint JNICALL Java_NuSDKJni_Control_1PTZ_1Stop(JNIEnv *e, jobject o, jlong h, jlong cam, jint pan, jint tilt, jint zoom, jint focus)
{ return call(e, "Control_PTZ_Stop", "(JJIIII)I", o, h, cam, pan, tilt, zoom, focus); }
JNIEXPORT jint JNICALL Java_NuSDKJni_Control_1PTZ_1Home(JNIEnv *e, jobject o, jlong h, jlong cam)
{ return call(e, "Control_PTZ_Home", "(JJ)I", o, h, cam); }
JNIEXPORT jint JNICALL Java_NuSDKJni_LiveView_1SetAudioOn(JNIEnv *e, jobject o, jlong p, jlong s)
{ return call(e, "LiveView_SetAudioOn", "(JJ)I", o, p, s); }
JNIEXPORT jint JNICALL Java_NuSDKJni_LiveView_1SetAudioOff(JNIEnv *e, jobject o, jlong p)
{ return call(e, "LiveView_SetAudioOff", "(J)I", o, p); }
JNIEXPORT jint JNICALL Java_NuSDKJni_GetCameraInfo(JNIEnv *e, jobject o)
{ return call(e, "GetCameraInfo", "()I", o); }
JNIEXPORT jstring JNICALL Java_NuSDKJni_GetCameraName__J(JNIEnv *e, jobject o, jlong cam)
{ return callString(e, "GetCameraName", "(J)" STR, o, cam); }
JNIEXPORT jstring JNICALL Java_NuSDKJni_GetCameraName__I(JNIEnv *e, jobject o, jint position)
{ return callString(e, "GetCameraName", "(I)" STR, o, position); }
JNIEXPORT jint JNICALL Java_NuSDKJni_GetPTZCapability(JNIEnv *e, jobject o, jlong h, jlong cam)
{ return call(e, "GetPTZCapability", "(JJ)I", o, h, cam); }
JNIEXPORT jint JNICALL Java_NuSDKJni_GetSessionBitrate(JNIEnv *e, jobject o, jlong p, jlong s)
{ return call(e, "GetSessionBitrate", "(JJ)I", o, p, s); }
JNIEXPORT jint JNICALL Java_NuSDKJni_Event_1Subscribe(JNIEnv *e, jobject o, jlong h)
{ return call(e, "Event_Subscribe", "(J)I", o, h); }
JNIEXPORT jint JNICALL Java_NuSDKJni_Event_1Unsubscribe(JNIEnv *e, jobject o, jlong s)
{ return call(e, "Event_Unsubscribe", "(J)I", o, s); }
JNIEXPORT jint JNICALL Java_NuSDKJni_GetServerInfo(JNIEnv *e, jobject o, jlong h)
{ return call(e, "GetServerInfo", "(J)I", o, h); }
JNIEXPORT jint JNICALL Java_NuSDKJni_RefreshRecordLogs(JNIEnv *e, jobject o, jlong h)
{ return call(e, "RefreshRecordLogs", "(J)I", o, h); }
JNIEXPORT jint JNICALL Java_NuSDKJni_GetRecordDateList(JNIEnv *e, jobject o, jlong h)
{ return call(e, "GetRecordDateList", "(J)I", o, h); }
JNIEXPORT jint JNICALL Java_NuSDKJni_GetScheduleLogs(JNIEnv *e, jobject o, jlong h, jobject day)
{ return call(e, "GetScheduleLogs", "(J" DT ")I", o, h, day); }
JNIEXPORT jint JNICALL Java_NuSDKJni_GetRecordLogs(JNIEnv *e, jobject o, jlong h, jobject day)
{ return call(e, "GetRecordLogs", "(J" DT ")I", o, h, day); }
JNIEXPORT jint JNICALL Java_NuSDKJni_GetEventLogs(JNIEnv *e, jobject o, jlong h, jobject start, jobject end)
{ return call(e, "GetEventLogs", "(J" DT DT ")I", o, h, start, end); }
JNIEXPORT jint JNICALL Java_NuSDKJni_PlayBack_1CreatePlayer(JNIEnv *e, jobject o, jlong h)
{ return call(e, "PlayBack_CreatePlayer", "(J)I", o, h); }
JNIEXPORT jint JNICALL Java_NuSDKJni_PlayBack_1DestroyPlayer(JNIEnv *e, jobject o, jlong p)
{ return call(e, "PlayBack_DestroyPlayer", "(J)I", o, p); }
JNIEXPORT jint JNICALL Java_NuSDKJni_PlayBack_1AttachSession(JNIEnv *e, jobject o, jlong p, jint channel, jlong callbackID)
{ return call(e, "PlayBack_AttachSession", "(JIJ)I", o, p, channel, callbackID); }
JNIEXPORT jint JNICALL Java_NuSDKJni_PlayBack_1DetachSession(JNIEnv *e, jobject o, jlong p, jlong s)
{ return call(e, "PlayBack_DetachSession", "(JJ)I", o, p, s); }
JNIEXPORT jint JNICALL Java_NuSDKJni_PlayBack_1Seek(JNIEnv *e, jobject o, jlong p, jobject time)
{ return call(e, "PlayBack_Seek", "(J" DT ")I", o, p, time); }
JNIEXPORT jint JNICALL Java_NuSDKJni_PlayBack_1OpenRecord(JNIEnv *e, jobject o, jlong p, jobject start, jobject end)
{ return call(e, "PlayBack_OpenRecord", "(J" DT DT ")I", o, p, start, end); }
JNIEXPORT jint JNICALL Java_NuSDKJni_PlayBack_1Play(JNIEnv *e, jobject o, jlong p)
{ return call(e, "PlayBack_Play", "(J)I", o, p); }
JNIEXPORT jint JNICALL Java_NuSDKJni_PlayBack_1Pause(JNIEnv *e, jobject o, jlong p)
{ return call(e, "PlayBack_Pause", "(J)I", o, p); }
JNIEXPORT jint JNICALL Java_NuSDKJni_PlayBack_1StepForward(JNIEnv *e, jobject o, jlong p)
{ return call(e, "PlayBack_StepForward", "(J)I", o, p); }
JNIEXPORT jint JNICALL Java_NuSDKJni_PlayBack_1StepBackward(JNIEnv *e, jobject o, jlong p)
{ return call(e, "PlayBack_StepBackward", "(J)I", o, p); }
JNIEXPORT jint JNICALL Java_NuSDKJni_PlayBack_1Next(JNIEnv *e, jobject o, jlong p)
{ return call(e, "PlayBack_Next", "(J)I", o, p); }
JNIEXPORT jint JNICALL Java_NuSDKJni_PlayBack_1Previous(JNIEnv *e, jobject o, jlong p)
{ return call(e, "PlayBack_Previous", "(J)I", o, p); }
JNIEXPORT jint JNICALL Java_NuSDKJni_PlayBack_1SetSpeed(JNIEnv *e, jobject o, jlong p, jfloat speed)
{ return call(e, "PlayBack_SetSpeed", "(JF)I", o, p, speed); }
JNIEXPORT jint JNICALL Java_NuSDKJni_PlayBack_1GetSpeed(JNIEnv *e, jobject o, jlong p)
{ return call(e, "PlayBack_GetSpeed", "(J)I", o, p); }
JNIEXPORT jint JNICALL Java_NuSDKJni_PlayBack_1GetTime(JNIEnv *e, jobject o, jlong p)
{ return call(e, "PlayBack_GetTime", "(J)I", o, p); }
JNIEXPORT jint JNICALL Java_NuSDKJni_PlayBack_1GetPlayerState(JNIEnv *e, jobject o, jlong p)
{ return call(e, "PlayBack_GetPlayerState", "(J)I", o, p); }
JNIEXPORT jint JNICALL Java_NuSDKJni_Utility_1SaveSnapShotImage(JNIEnv *e, jobject o, jstring file, jbyteArray bgr, jint len, jint w, jint h)
{ return call(e, "Utility_SaveSnapShotImage", "(" STR "[BIII)I", o, file, bgr, len, w, h); }
JNIEXPORT jint JNICALL Java_NuSDKJni_Utility_1AddImageWaterMark(JNIEnv *e, jobject o, jstring file, jobject time, jstring camera)
{ return call(e, "Utility_AddImageWaterMark", "(" STR DT STR ")I", o, file, time, camera); }
