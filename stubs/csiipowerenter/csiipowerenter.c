/*
 * Stand-in for libcsiipowerenter, the native library that PEJNILib loads; the real one can't be
 * had. Written from the Java callers: it keeps each keyboard's settings and typed text by name,
 * lays out a plain grid of keys for touchNativeEvent, and hands hashing, RSA and SM2 on to
 * OpenSSL's libcrypto. The OpenGL renderer is not rebuilt: nothing is drawn.
 */
#include <jni.h>
#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>
#include <openssl/rand.h>
#include <openssl/rsa.h>
#include <openssl/x509.h>

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_melvitix_powerenter_PEJNILib_##name
#define KBDS 64
#define TEXT 256
#define KEYTOP 0.595f /* the keyboard fills the surface below this share of its height */

/* function keys, all in the bottom row */
enum { K_DEL = -100, K_SHIFT, K_PAGE, K_FIN, K_HIDE };
enum { P_DIGIT, P_ALPHA, P_SIGN };
static const char *PAGES[] = { "1234567890", "qwertyuiopasdfghjklzxcvbnm",
		"1234567890!@#$%^&*()-_=+[]{}\\|;:'\",.<>/?`~" };
static const int ROWS[][5] = { { 3, 3, 4 }, { 10, 9, 7 }, { 10, 10, 10, 12 } };
/* the pages of each softkbdType: QWERTY, NUMBER, QWER_NUMBER; the page key goes to the next */
static const int CYCLE[][4] = { { P_ALPHA, P_SIGN, -1 }, { P_DIGIT, -1 }, { P_DIGIT, P_ALPHA, P_SIGN, -1 } };

typedef struct {
	int handle, maxlen, minlen, random, arandom, nrandom, srandom, type, mode, enctype, login;
	int usemap, special, hove, page, shift, len;
	char name[128], accept[256], map[512], rsakey[1024], sm2key[512], factor[256], err[64];
	struct { int on, closed; float x0, x1, y0, y1; } region[6];
	float w, h;
	char keys[3][64], text[TEXT];
} Kbd;

static Kbd kbds[KBDS];
static int lastHandle;
static char lastRsaKey[1024], desKey[17];

static Kbd *kbd(int h) {
	for (int i = 0; i < KBDS; i++)
		if (h > 0 && kbds[i].handle == h)
			return &kbds[i];
	return NULL;
}

static void copy(JNIEnv *env, jstring s, char *dst, size_t n) {
	const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
	snprintf(dst, n, "%s", c ? c : "");
	if (c)
		(*env)->ReleaseStringUTFChars(env, s, c);
}

static jstring str(JNIEnv *env, const char *s) {
	return s ? (*env)->NewStringUTF(env, s) : NULL;
}

static void hex(const unsigned char *b, size_t n, char *out) {
	for (size_t i = 0; i < n; i++)
		sprintf(out + 2 * i, "%02X", b[i]);
	out[2 * n] = 0;
}

static const int *cycle(Kbd *k) {
	return CYCLE[k->type >= 0 && k->type <= 2 ? k->type : 0];
}

/* lays each page out again, shuffled where its random setting is on */
static void shuffle(Kbd *k) {
	for (int p = P_DIGIT; p <= P_SIGN; p++) {
		char *s = strcpy(k->keys[p], PAGES[p]);
		if (!(k->random || (p == P_DIGIT ? k->nrandom : p == P_ALPHA ? k->arandom : k->srandom)))
			continue;
		for (int i = strlen(s) - 1; i > 0; i--) {
			unsigned r;
			RAND_bytes((unsigned char *) &r, sizeof r);
			r %= i + 1;
			char c = s[i];
			s[i] = s[r];
			s[r] = c;
		}
	}
}

/* the key under (x, y), or 0 above the keyboard */
static int keyAt(Kbd *k, float x, float y) {
	float top = KEYTOP * k->h;
	int p = cycle(k)[k->page], rows = 0, start = 0, fk[5], n = 0;
	if (k->w <= 0 || y < top)
		return 0;
	while (rows < 5 && ROWS[p][rows])
		rows++;
	int r = (int) ((y - top) * (rows + 1) / (k->h - top));
	for (int i = 0; i < r && i < rows; i++)
		start += ROWS[p][i];
	if (r < rows) {
		int c = (int) (x * ROWS[p][r] / k->w);
		c = c < 0 ? 0 : c >= ROWS[p][r] ? ROWS[p][r] - 1 : c;
		int ch = k->keys[p][start + c];
		return k->shift ? toupper(ch) : ch;
	}
	fk[n++] = K_HIDE;
	if (cycle(k)[1] >= 0)
		fk[n++] = K_PAGE;
	if (p == P_ALPHA)
		fk[n++] = K_SHIFT;
	fk[n++] = K_DEL;
	fk[n++] = K_FIN;
	int c = (int) (x * n / k->w);
	return fk[c < 0 ? 0 : c >= n ? n - 1 : c];
}

/* accept: bracket groups, each a POSIX class such as [:print:], or characters and ranges such as
 * [a-z]; a character is accepted when it is in any group. No group: everything is accepted. */
static int accepted(const char *a, int c) {
	static const char *names[] = { ":print:", ":digit:", ":alpha:", ":alnum:", ":upper:", ":lower:", ":punct:" };
	static int (*const classes[])(int) = { isprint, isdigit, isalpha, isalnum, isupper, islower, ispunct };
	const char *p = strchr(a, '['), *e;
	if (!p)
		return 1;
	for (; p && (e = strchr(p + 1, ']')); p = strchr(e, '[')) {
		int n = e - p - 1;
		for (int i = 0; i < 7; i++)
			if ((int) strlen(names[i]) == n && !strncmp(p + 1, names[i], n) && classes[i](c))
				return 1;
		for (const char *g = p + 1; g < e; g++) {
			if (g + 2 < e && g[1] == '-') {
				if (c >= g[0] && c <= g[2])
					return 1;
				g += 2;
			} else if (c == *g)
				return 1;
		}
	}
	return 0;
}

static const char *degree(Kbd *k, int number) {
	int classes[4] = { 0 }, up = 1, down = 1, same = 1, distinct = 0;
	for (int i = 0; i < k->len; i++) {
		int c = (unsigned char) k->text[i];
		classes[isdigit(c) ? 0 : islower(c) ? 1 : isupper(c) ? 2 : 3] = 1;
		if (i) {
			up &= c - k->text[i - 1] == 1;
			down &= c - k->text[i - 1] == -1;
			same &= c == k->text[i - 1];
		}
		distinct += !memchr(k->text, c, i);
	}
	if (k->len < 6 || up || down || same)
		return "weak";
	if (number)
		return distinct < 4 ? "medium" : "strong";
	int n = classes[0] + classes[1] + classes[2] + classes[3];
	return n == 1 ? "weak" : n == 2 ? "medium" : "strong";
}

/* RSA PKCS#1 v1.5, or SM2, with a Base64 DER SubjectPublicKeyInfo key: upper-case hex, or NULL */
static jstring encrypt(JNIEnv *env, const char *b64, int sm2, const char *in, char *err) {
	unsigned char der[1024], *out = NULL;
	const unsigned char *p = der;
	size_t outlen = 0, inlen = strlen(in);
	EVP_PKEY *key = NULL;
	EVP_PKEY_CTX *ctx = NULL;
	jstring r = NULL;
	int n = strlen(b64) < sizeof der ? EVP_DecodeBlock(der, (const unsigned char *) b64, strlen(b64)) : -1;
	if (!*b64)
		strcpy(err, "no public key");
	else if (n <= 0 || !(key = d2i_PUBKEY(NULL, &p, n)) || !EVP_PKEY_is_a(key, sm2 ? "SM2" : "RSA"))
		strcpy(err, "bad public key");
	else if (!(ctx = EVP_PKEY_CTX_new(key, NULL)) || EVP_PKEY_encrypt_init(ctx) <= 0
			|| (!sm2 && EVP_PKEY_CTX_set_rsa_padding(ctx, RSA_PKCS1_PADDING) <= 0)
			|| EVP_PKEY_encrypt(ctx, NULL, &outlen, (const unsigned char *) in, inlen) <= 0
			|| !(out = malloc(3 * outlen + 1))
			|| EVP_PKEY_encrypt(ctx, out, &outlen, (const unsigned char *) in, inlen) <= 0)
		strcpy(err, "encryption failed");
	else {
		hex(out, outlen, (char *) out + outlen);
		r = str(env, (char *) out + outlen);
		err[0] = 0;
	}
	free(out);
	EVP_PKEY_CTX_free(ctx);
	EVP_PKEY_free(key);
	return r;
}

static jstring md5(JNIEnv *env, FILE *f, const char *text, const char *extra) {
	unsigned char buf[4096], d[16];
	char h[33];
	size_t n;
	EVP_MD_CTX *ctx = EVP_MD_CTX_new();
	EVP_DigestInit_ex(ctx, EVP_md5(), NULL);
	while (f && (n = fread(buf, 1, sizeof buf, f)) > 0)
		EVP_DigestUpdate(ctx, buf, n);
	EVP_DigestUpdate(ctx, text, strlen(text));
	EVP_DigestUpdate(ctx, extra, strlen(extra));
	EVP_DigestFinal_ex(ctx, d, NULL);
	EVP_MD_CTX_free(ctx);
	hex(d, 16, h);
	return str(env, h);
}

FN(jint, createNativeKbdHandle)(JNIEnv *env, jobject o, jstring path) {
	char name[128];
	Kbd *slot = NULL;
	copy(env, path, name, sizeof name);
	for (int i = 0; i < KBDS; i++) {
		if (kbds[i].handle && !strcmp(kbds[i].name, name))
			return kbds[i].handle;
		if (!kbds[i].handle && !slot)
			slot = &kbds[i];
	}
	if (!slot)
		return -1;
	memset(slot, 0, sizeof *slot);
	strcpy(slot->name, name);
	slot->maxlen = TEXT - 1;
	shuffle(slot);
	return slot->handle = ++lastHandle;
}

FN(void, onNativeDestroy)(JNIEnv *env, jobject o, jint h) {
	Kbd *k = kbd(h);
	if (k)
		k->handle = 0;
}

#define SET(name, type, field) \
	FN(void, name)(JNIEnv *env, jobject o, jint h, type v) { Kbd *k = kbd(h); if (k) k->field = v; }
#define SET_RANDOM(name, field) \
	FN(void, name)(JNIEnv *env, jobject o, jint h, jboolean v) { Kbd *k = kbd(h); if (k) { k->field = v; shuffle(k); } }
#define SET_TEXT(name, field) \
	FN(void, name)(JNIEnv *env, jobject o, jint h, jstring v) { Kbd *k = kbd(h); if (k) copy(env, v, k->field, sizeof k->field); }

SET(setNativeMaxlength, jint, maxlen)
SET(setNativeMinlength, jint, minlen)
SET(setNativeSoftKbdMode, jshort, mode)
SET(setNativeEncryptType, jint, enctype)
SET(setNativeSpecialRespondState, jboolean, special)
SET(setNativeFinishLoginButton, jint, login)
SET_RANDOM(setNativeKbdRandom, random)
SET_RANDOM(setNativeKbdAphlaRandom, arandom)
SET_RANDOM(setNativeKbdNumberRandom, nrandom)
SET_RANDOM(setNativeKbdSignRandom, srandom)
SET_TEXT(setNativeAcceptType, accept)
SET_TEXT(setNativeEncryptFactor, factor)
SET_TEXT(setNativeSm2PublicKey, sm2key)

FN(void, setNativeSoftKbdType)(JNIEnv *env, jobject o, jint h, jshort type) {
	Kbd *k = kbd(h);
	if (k) {
		k->type = type;
		k->page = k->shift = 0;
	}
}

FN(void, setNativePublicKeyType)(JNIEnv *env, jobject o, jint h, jstring key) {
	Kbd *k = kbd(h);
	if (k) {
		copy(env, key, k->rsakey, sizeof k->rsakey);
		strcpy(lastRsaKey, k->rsakey);
	}
}

FN(void, setNativeCodemap)(JNIEnv *env, jobject o, jint h, jint flag, jstring map) {
	Kbd *k = kbd(h);
	if (k) {
		k->usemap = flag == 1;
		copy(env, map, k->map, sizeof k->map);
	}
}

FN(void, setNativeSpecialRespondRigion)(JNIEnv *env, jobject o, jint h, jint type, jboolean closed,
		jfloat x0, jfloat x1, jfloat y0, jfloat y1) {
	Kbd *k = kbd(h);
	if (k && type >= 1 && type <= 5) {
		k->region[type].on = 1;
		k->region[type].closed = closed;
		k->region[type].x0 = x0;
		k->region[type].x1 = x1;
		k->region[type].y0 = y0;
		k->region[type].y1 = y1;
	}
}

FN(void, setNativeKbdhoveType)(JNIEnv *env, jobject o, jint h, jint type, jfloat w, jfloat hh) {
	Kbd *k = kbd(h);
	if (k) {
		k->hove = type;
		k->w = w;
		k->h = hh;
	}
}

/* a keyboard screen starts on the first page of its type, laid out anew */
FN(void, setNativeSurfaceChanged)(JNIEnv *env, jobject o, jint h, jint w, jint hh) {
	Kbd *k = kbd(h);
	if (k) {
		k->w = w;
		k->h = hh;
		k->page = k->shift = 0;
		shuffle(k);
	}
}

FN(void, setNativeSurfaceCreated)(JNIEnv *env, jobject o, jint h) {}
FN(void, setNativeDrawFrame)(JNIEnv *env, jobject o, jint h) {}
FN(void, textureNativeDestroy)(JNIEnv *env, jobject o, jint h) {}
FN(jint, imageNativeResourceDestroy)(JNIEnv *env, jclass c) { return 0; }

/* -1 key down, -3 nothing to do, -5 shift or page, -2 finish, -8 login, -9 hide, -4 a touch above
 * the keyboard, -6 / -7 one in a closed / open special respond region; else the new length */
FN(jint, touchNativeEvent)(JNIEnv *env, jobject o, jint h, jint action, jfloat x, jfloat y) {
	Kbd *k = kbd(h);
	int key = k && action != 2 ? keyAt(k, x, y) : 0;
	if (!k || action == 2 || (!key && action != 0))
		return -3;
	if (!key) {
		for (int i = 1; i <= 5 && k->special; i++)
			if (k->region[i].on && x >= k->region[i].x0 * k->w && x <= k->region[i].x1 * k->w
					&& y >= k->region[i].y0 * k->h && y <= k->region[i].y1 * k->h)
				return k->region[i].closed ? -6 : -7;
		return -4;
	}
	if (action == 0)
		return -1;
	if (action != 1)
		return -3;
	switch (key) {
	case K_FIN:
		return k->login == 1 ? -8 : -2;
	case K_HIDE:
		return -9;
	case K_SHIFT:
		k->shift = !k->shift;
		return -5;
	case K_PAGE:
		k->page = cycle(k)[k->page + 1] >= 0 ? k->page + 1 : 0;
		k->shift = 0;
		return -5;
	case K_DEL:
		if (k->len)
			k->text[--k->len] = 0;
		break;
	default:
		if (k->len < k->maxlen && k->len < TEXT - 1 && accepted(k->accept, key)) {
			for (int i = 0; k->usemap && k->map[i] && k->map[i + 1]; i += 2)
				if (k->map[i] == key) {
					key = k->map[i + 1];
					break;
				}
			k->text[k->len++] = key;
			k->text[k->len] = 0;
		}
	}
	/* SOFT_KBD_MODE_KDOWN_CHANGE: after every key; KDOWN_CHANGE_ONLY_BUTTON: after characters */
	if (k->mode == 0 || (k->mode == 2 && key != K_DEL))
		shuffle(k);
	return k->len;
}

FN(void, clearNativePlaintext)(JNIEnv *env, jobject o, jint h) {
	Kbd *k = kbd(h);
	if (k)
		k->text[k->len = 0] = 0;
}

FN(jint, getNativePlaintextLenght)(JNIEnv *env, jobject o, jint h) {
	Kbd *k = kbd(h);
	return k ? k->len : 0;
}

FN(jstring, getNativeClearText)(JNIEnv *env, jobject o, jint h) {
	Kbd *k = kbd(h);
	return str(env, k ? k->text : NULL);
}

/* 0 valid, 1 shorter than minLength, 2 longer than maxLength, 3 a character that accept refuses */
FN(jint, plaintextNativeValidityCheck)(JNIEnv *env, jobject o, jint h) {
	Kbd *k = kbd(h);
	if (!k)
		return -1;
	if (k->len < k->minlen)
		return 1;
	if (k->len > k->maxlen)
		return 2;
	for (int i = 0; i < k->len; i++)
		if (!accepted(k->accept, (unsigned char) k->text[i]))
			return 3;
	return 0;
}

/* 0 empty, 1 digits only, 2 letters only, 3 digits and letters, 4 other characters too */
FN(jint, getNativeContentType)(JNIEnv *env, jobject o, jint h) {
	Kbd *k = kbd(h);
	int digits = 0, letters = 0;
	for (int i = 0; k && i < k->len; i++) {
		if (!isalnum((unsigned char) k->text[i]))
			return 4;
		digits |= isdigit((unsigned char) k->text[i]) != 0;
		letters |= isalpha((unsigned char) k->text[i]) != 0;
	}
	return digits + 2 * letters;
}

FN(jstring, getNativePlainDegree)(JNIEnv *env, jobject o, jint h) {
	Kbd *k = kbd(h);
	return str(env, k ? degree(k, 0) : NULL);
}

FN(jstring, getNativeNumberPasswordDegree)(JNIEnv *env, jobject o, jint h) {
	Kbd *k = kbd(h);
	return str(env, k ? degree(k, 1) : NULL);
}

FN(jstring, getNativePlainHash)(JNIEnv *env, jobject o, jint h) {
	Kbd *k = kbd(h);
	return k ? md5(env, NULL, k->text, "") : NULL;
}

FN(jstring, getNativeLastErrorInfor)(JNIEnv *env, jobject o, jint h) {
	Kbd *k = kbd(h);
	return str(env, k ? k->err : "invalid handle");
}

/* the plaintext, the timestamp and the encrypt factor, with the RSA key, or the SM2 key for ENCRYPT_SM2 */
FN(jstring, getNativeCiphertext)(JNIEnv *env, jobject o, jint h, jstring timestamp) {
	Kbd *k = kbd(h);
	char ts[128], in[TEXT + 384];
	if (!k)
		return NULL;
	copy(env, timestamp, ts, sizeof ts);
	snprintf(in, sizeof in, "%s%s%s", k->text, ts, k->factor);
	return k->enctype == 6 ? encrypt(env, k->sm2key, 1, in, k->err) : encrypt(env, k->rsakey, 0, in, k->err);
}

FN(jstring, getNativeTextMD5Hash)(JNIEnv *env, jclass c, jstring text) {
	char t[1024];
	if (!text)
		return NULL;
	copy(env, text, t, sizeof t);
	return md5(env, NULL, t, "");
}

FN(jstring, getNativeFileMD5Hash)(JNIEnv *env, jclass c, jstring path, jstring factor) {
	char p[1024], f[256];
	copy(env, path, p, sizeof p);
	copy(env, factor, f, sizeof f);
	FILE *file = fopen(p, "rb");
	if (!file)
		return NULL;
	jstring r = md5(env, file, "", f);
	fclose(file);
	return r;
}

FN(jstring, getNativeTextRSACiphertext)(JNIEnv *env, jclass c, jstring text) {
	char t[1024], err[64];
	copy(env, text, t, sizeof t);
	return encrypt(env, lastRsaKey, 0, t, err);
}

FN(jstring, getNativeTextStandardCiphertext)(JNIEnv *env, jclass c, jstring text, jstring timestamp) {
	char t[1024], ts[128], in[1152], err[64];
	copy(env, text, t, sizeof t);
	copy(env, timestamp, ts, sizeof ts);
	snprintf(in, sizeof in, "%s%s", t, ts);
	return encrypt(env, lastRsaKey, 0, in, err);
}

/* random bytes with odd parity, once per load */
FN(jstring, getNativeDesKey)(JNIEnv *env, jclass c) {
	unsigned char b[8];
	if (!desKey[0]) {
		RAND_bytes(b, 8);
		for (int i = 0; i < 8; i++)
			b[i] = (b[i] & 0xFE) | !(__builtin_popcount(b[i] & 0xFE) & 1);
		hex(b, 8, desKey);
	}
	return str(env, desKey);
}

FN(jstring, getNativeCalcFactor)(JNIEnv *env, jclass c) {
	unsigned char b[16];
	char h[33];
	RAND_bytes(b, 16);
	hex(b, 16, h);
	return str(env, h);
}
