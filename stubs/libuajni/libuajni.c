/* Stand-in for libuajni.so, the native pjsua library that VoipService loads with System.load.
 * It is empty: the Java stand-in of org.pjsip.pjsua (stubs/pjsua) does the stack's work, so the
 * library only has to exist and load. */
