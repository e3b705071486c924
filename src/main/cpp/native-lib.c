/*
 * native-lib: CalnoroApplication loads this library in its static block
 * (System.loadLibrary("native-lib")). No Java method of the project is native,
 * so the library only answers the JNI version when the VM loads it.
 */
#define JNI_VERSION_1_6 0x00010006

int JNI_OnLoad(void *vm, void *reserved) {
    (void) vm;
    (void) reserved;
    return JNI_VERSION_1_6;
}
