/*
 * Stand-in for the native SDK "ymc" that YmcHelper loads, which can't be had here. Its
 * initializeSDK makes the SDK's folder "ymc" under the directory it is given.
 */
#include <jni.h>
#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

JNIEXPORT void JNICALL
Java_com_alsatro_sdk_ymc_YmcHelper_initializeSDK(JNIEnv *env, jclass cls, jstring argument)
{
	const char *dir;
	char *path;
	size_t size;

	if (argument == NULL)
		return;
	dir = (*env)->GetStringUTFChars(env, argument, NULL);
	if (dir == NULL)
		return;
	size = strlen(dir) + sizeof("/ymc");
	path = malloc(size);
	if (path != NULL) {
		snprintf(path, size, "%s/ymc", dir);
		if (mkdir(path, 0700) != 0 && errno != EEXIST)
			fprintf(stderr, "ymc: cannot make %s: %s\n", path, strerror(errno));
		free(path);
	}
	(*env)->ReleaseStringUTFChars(env, argument, dir);
}
