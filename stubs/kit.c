/* Stand-in for the robotics kit's native library, not the kit's driver: the four JNI
 * functions of trab2.Hardware over a table of port values, so that a program reads back
 * what it last wrote to a port. The build compiles it under both library names, the
 * simulator's and the real kit's. */
#include <jni.h>
#include <stdio.h>

static jint ports[256];  /* ports 0..255; other numbers wrap around */

static void create_port(jint port, const char *direction)
{
    printf("kit stand-in: port %d is %s\n", (int) port, direction);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_trab2_Hardware_create_1di(JNIEnv *env, jclass cls, jint port)
{
    create_port(port, "a digital input");
}

JNIEXPORT void JNICALL Java_trab2_Hardware_create_1do(JNIEnv *env, jclass cls, jint port)
{
    create_port(port, "a digital output");
}

JNIEXPORT void JNICALL Java_trab2_Hardware_write_1port(JNIEnv *env, jclass cls, jint port, jint value)
{
    ports[port & 255] = value;
}

JNIEXPORT jint JNICALL Java_trab2_Hardware_read_1port(JNIEnv *env, jclass cls, jint port)
{
    return ports[port & 255];
}
