/*
 * JNI glue of com.syrilio.android.lamemp3.MP3Recorder over LAME (libmp3lame).
 * Built by the pom into target/native/libmp3lame.so, the library MP3Recorder loads.
 * One encoder at a time: init makes it, encode and flush use it, close frees it.
 */
#include <jni.h>
#include <lame/lame.h>

static lame_global_flags *lame = NULL;

JNIEXPORT void JNICALL Java_com_syrilio_android_lamemp3_MP3Recorder_init(
		JNIEnv *env, jclass cls, jint inSampleRate, jint inChannelNum,
		jint outSampleRate, jint outBitrate, jint quality) {
	if (lame != NULL) {
		lame_close(lame);
		lame = NULL;
	}
	lame = lame_init();
	lame_set_in_samplerate(lame, inSampleRate);
	lame_set_num_channels(lame, inChannelNum);
	lame_set_out_samplerate(lame, outSampleRate);
	lame_set_brate(lame, outBitrate);
	lame_set_quality(lame, quality);
	lame_init_params(lame);
}

/* Returns the number of bytes put in mp3buf, or LAME's negative error code
 * (-3 when init was not called). */
JNIEXPORT jint JNICALL Java_com_syrilio_android_lamemp3_MP3Recorder_encode(
		JNIEnv *env, jclass cls, jshortArray bufferLeft, jshortArray bufferRight,
		jint samples, jbyteArray mp3buf) {
	if (lame == NULL) {
		return -3;
	}
	jshort *left = (*env)->GetShortArrayElements(env, bufferLeft, NULL);
	jshort *right = (*env)->GetShortArrayElements(env, bufferRight, NULL);
	jsize mp3bufSize = (*env)->GetArrayLength(env, mp3buf);
	jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);

	int result = lame_encode_buffer(lame, left, right, samples,
			(unsigned char *) out, mp3bufSize);

	(*env)->ReleaseShortArrayElements(env, bufferLeft, left, JNI_ABORT);
	(*env)->ReleaseShortArrayElements(env, bufferRight, right, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
	return result;
}

/* Writes the last frames into mp3buf; returns their byte count. */
JNIEXPORT jint JNICALL Java_com_syrilio_android_lamemp3_MP3Recorder_flush(
		JNIEnv *env, jclass cls, jbyteArray mp3buf) {
	if (lame == NULL) {
		return -3;
	}
	jsize mp3bufSize = (*env)->GetArrayLength(env, mp3buf);
	jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);

	int result = lame_encode_flush(lame, (unsigned char *) out, mp3bufSize);

	(*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
	return result;
}

JNIEXPORT void JNICALL Java_com_syrilio_android_lamemp3_MP3Recorder_close(
		JNIEnv *env, jclass cls) {
	if (lame != NULL) {
		lame_close(lame);
		lame = NULL;
	}
}
