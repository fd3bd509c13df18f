/*
 * Stand-in for libGameMidlet, the game's native engine, which is not rebuilt here.
 * It holds no game and makes no calls into Java: it keeps a 400x240 ARGB screen and paints on it
 * what it has been handed, so that a run can see each input in the frame:
 * - a border round the whole screen, over a plain background;
 * - the pointer's last position as a 5x5 square, white while down, grey once up;
 * - the key held as a 16x16 square at the top left, red with the key's code in its low 16 bits;
 * - the last pay result as a 16x16 square at the top right, green for paid, orange for unpaid.
 */
#include <jni.h>

#define W 400
#define H 240
#define BACKGROUND 0xFF102040
#define BORDER 0xFF4080C0
#define POINTER_DOWN 0xFFFFFFFF
#define POINTER_UP 0xFF808080
#define KEY 0xFFFF0000
#define PAID 0xFF00FF00
#define UNPAID 0xFFFF8000

static jint screen[W * H];
static int pointerX = -1, pointerY = -1, pointerDown, key = -1, payResult = -1;

static void fill(int x, int y, int w, int h, jint colour) {
	for (int j = y; j < y + h; j++)
		for (int i = x; i < x + w; i++)
			if (i >= 0 && i < W && j >= 0 && j < H) screen[j * W + i] = colour;
}

static void pointer(int x, int y, int down) {
	pointerX = x;
	pointerY = y;
	pointerDown = down;
}

JNIEXPORT void JNICALL Java_yayo_ezjjs_YayoGameMidlet_yayoInitMidlet(JNIEnv *env, jobject self) {
	pointerX = pointerY = key = payResult = -1;
	pointerDown = 0;
	fill(0, 0, W, H, BACKGROUND);
}

JNIEXPORT void JNICALL Java_yayo_ezjjs_YayoGameMidlet_yayoPaint(JNIEnv *env, jobject self) {
	fill(0, 0, W, H, BORDER);
	fill(2, 2, W - 4, H - 4, BACKGROUND);
	if (pointerX >= 0) fill(pointerX - 2, pointerY - 2, 5, 5, pointerDown ? POINTER_DOWN : POINTER_UP);
	if (key >= 0) fill(4, 4, 16, 16, KEY | (key & 0xFFFF));
	if (payResult >= 0) fill(W - 20, 4, 16, 16, payResult == 1 ? PAID : UNPAID);
}

JNIEXPORT jintArray JNICALL Java_yayo_ezjjs_YayoGameMidlet_getScreenBuffer(JNIEnv *env, jobject self) {
	jintArray pixels = (*env)->NewIntArray(env, W * H);
	(*env)->SetIntArrayRegion(env, pixels, 0, W * H, screen);
	return pixels;
}

JNIEXPORT void JNICALL Java_yayo_ezjjs_YayoGameMidlet_yayoMouseDown(JNIEnv *env, jobject self, jint x, jint y) {
	pointer(x, y, 1);
}

JNIEXPORT void JNICALL Java_yayo_ezjjs_YayoGameMidlet_yayoMouseMove(JNIEnv *env, jobject self, jint x, jint y) {
	pointer(x, y, 1);
}

JNIEXPORT void JNICALL Java_yayo_ezjjs_YayoGameMidlet_yayoMouseUp(JNIEnv *env, jobject self, jint x, jint y) {
	pointer(x, y, 0);
}

JNIEXPORT void JNICALL Java_yayo_ezjjs_YayoGameMidlet_yayoKeyPress(JNIEnv *env, jobject self, jint keyCode) {
	key = keyCode;
}

JNIEXPORT void JNICALL Java_yayo_ezjjs_YayoGameMidlet_yayoKeyRelease(JNIEnv *env, jobject self, jint keyCode) {
	if (key == keyCode) key = -1;
}

JNIEXPORT void JNICALL Java_yayo_ezjjs_YayoGameMidlet_yayoCallback(JNIEnv *env, jobject self, jint result) {
	payResult = result;
}

/* A screen that is repainted whole each frame needs nothing on resume or exit. */
JNIEXPORT void JNICALL Java_yayo_ezjjs_YayoGameMidlet_yayoResume(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_yayo_ezjjs_YayoGameMidlet_yayoExitGame(JNIEnv *env, jobject self) {
}
