/*
 * Stand-in for the native library ovEventNative and the event service behind it, which belong to
 * a host platform that can't be had here. It implements the natives of
 * com.hp.ov.event.PmdEventNative that the Java code calls. Each session is a Unix datagram socket
 * in one folder (OV_EVENT_DIR, else /tmp/ovEventNative), and an event sent through any session goes
 * to every session socket there, in this process or another.
 * An event travels as NUL-ended text fields: agent address, enterprise OID, generic type, specific
 * type, specificHPevent, time_t, UUID, then OID, type code and value of each varbind.
 */
#include <jni.h>
#include <dirent.h>
#include <errno.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>
#include <unistd.h>
#include <sys/random.h>
#include <sys/select.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <sys/un.h>

/* enterprise of PmdEventVarbind's well-known OIDs */
#define HP_ENTERPRISE ".1.3.6.1.4.1.11"

#define TRACE(...) do { if (dbg) { fprintf(stderr, "ovEventNative: " __VA_ARGS__); fputc('\n', stderr); } } while (0)

/* one open session: its handle, socket and the path the socket is bound to */
struct session {
	jlong id;
	int fd;
	char path[sizeof(((struct sockaddr_un *)0)->sun_path)];
	struct session *next;
};

static struct session *sessions;
static jlong lastId;
static int dbg;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* varbind types as sendEvent takes them, with their ASN_ codes in PmdEventVarbind */
static const struct { const char *name; int code; } types[] = {
	{ "Integer", 0x02 }, { "OctetString", 0x04 }, { "ObjectID", 0x06 },
	{ "IpAddress", 0x40 }, { "Counter", 0x41 }, { "Gauge", 0x42 },
	{ "TimeTicks", 0x43 }, { "Opaque", 0x44 }, { "Counter64", 0x46 }
};

static const char *eventDir(void)
{
	const char *dir = getenv("OV_EVENT_DIR");
	return dir && *dir ? dir : "/tmp/ovEventNative";
}

/* the socket of the open session with this handle, or -1 */
static int sessionFd(jlong id)
{
	struct session *s;
	int fd = -1;
	pthread_mutex_lock(&lock);
	for (s = sessions; s; s = s->next)
		if (s->id == id)
			fd = s->fd;
	pthread_mutex_unlock(&lock);
	return fd;
}

/* writes one field of an event */
static void put(FILE *out, const char *fmt, ...)
{
	va_list ap;
	va_start(ap, fmt);
	vfprintf(out, fmt, ap);
	va_end(ap);
	fputc('\0', out);
}

/* reads the next field of an event, "" past its end */
static const char *field(char **p, char *end)
{
	char *f = *p < end ? *p : end;
	*p = f + strlen(f) + 1;
	return f;
}

static void setField(JNIEnv *env, jobject pdu, const char *name, const char *sig, const char *val)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, pdu), name, sig);
	if (*sig == 'J')
		(*env)->SetLongField(env, pdu, f, strtoll(val, NULL, 10));
	else if (*sig == 'I')
		(*env)->SetIntField(env, pdu, f, (jint)strtoll(val, NULL, 10));
	else
		(*env)->SetObjectField(env, pdu, f, (*env)->NewStringUTF(env, val));
}

JNIEXPORT jlong JNICALL Java_com_hp_ov_event_PmdEventNative_OVsnmpEventOpen(JNIEnv *env, jclass cls,
	jstring credibility, jstring community, jstring clientId)
{
	struct sockaddr_un addr = { .sun_family = AF_UNIX };
	struct session *s = calloc(1, sizeof *s);
	const char *dir = eventDir();
	size_t n;

	mkdir(dir, 0777);
	pthread_mutex_lock(&lock);
	s->id = ++lastId;
	pthread_mutex_unlock(&lock);
	n = snprintf(s->path, sizeof s->path, "%s/%d.%lld", dir, (int)getpid(), (long long)s->id);
	strcpy(addr.sun_path, s->path);
	unlink(s->path);
	s->fd = socket(AF_UNIX, SOCK_DGRAM, 0);
	if (n >= sizeof s->path || s->fd < 0 || bind(s->fd, (struct sockaddr *)&addr, sizeof addr) < 0) {
		TRACE("open %s failed: %s", s->path, n >= sizeof s->path ? "path too long" : strerror(errno));
		if (s->fd >= 0)
			close(s->fd);
		free(s);
		return 0;
	}
	pthread_mutex_lock(&lock);
	s->next = sessions;
	sessions = s;
	pthread_mutex_unlock(&lock);
	TRACE("open session %lld at %s", (long long)s->id, s->path);
	return s->id;
}

JNIEXPORT void JNICALL Java_com_hp_ov_event_PmdEventNative_OVsnmpClose(JNIEnv *env, jclass cls, jlong id)
{
	struct session **p, *s = NULL;

	pthread_mutex_lock(&lock);
	for (p = &sessions; *p; p = &(*p)->next)
		if ((*p)->id == id) {
			s = *p;
			*p = s->next;
			break;
		}
	pthread_mutex_unlock(&lock);
	if (s) {
		TRACE("close session %lld", (long long)id);
		close(s->fd);
		unlink(s->path);
		free(s);
	}
}

JNIEXPORT jboolean JNICALL Java_com_hp_ov_event_PmdEventNative_OVsnmpBlockUntilRecvReady(JNIEnv *env,
	jclass cls, jlong id, jboolean forever, jlong sec, jlong usec)
{
	struct timeval tv = { sec, usec };
	int fd = sessionFd(id), n;
	fd_set ready;

	if (fd < 0)
		return JNI_FALSE;
	do {
		FD_ZERO(&ready);
		FD_SET(fd, &ready);
		n = select(fd + 1, &ready, NULL, NULL, forever ? NULL : &tv);
	} while (n < 0 && errno == EINTR);
	return n > 0;
}

JNIEXPORT jobject JNICALL Java_com_hp_ov_event_PmdEventNative_OVsnmpRecv(JNIEnv *env, jclass cls, jlong id)
{
	int fd = sessionFd(id);
	ssize_t len = fd < 0 ? -1 : recv(fd, NULL, 0, MSG_PEEK | MSG_TRUNC | MSG_DONTWAIT);
	char *buf, *p, *end;
	jclass pduClass;
	jobject pdu;
	jmethodID addVarBind;

	if (len < 0)
		return NULL;
	buf = malloc(len + 1);
	len = recv(fd, buf, len, MSG_DONTWAIT);
	if (len < 0) {
		free(buf);
		return NULL;
	}
	buf[len] = '\0';
	p = buf;
	end = buf + len;

	pduClass = (*env)->FindClass(env, "com/hp/ov/event/PmdEventPDU");
	pdu = (*env)->NewObject(env, pduClass, (*env)->GetMethodID(env, pduClass, "<init>", "()V"));
	setField(env, pdu, "agentIPv4Addr", "J", field(&p, end));
	setField(env, pdu, "enterpriseOID", "Ljava/lang/String;", field(&p, end));
	setField(env, pdu, "genericType", "I", field(&p, end));
	setField(env, pdu, "specificType", "I", field(&p, end));
	setField(env, pdu, "specificHPevent", "I", field(&p, end));
	setField(env, pdu, "time_t", "J", field(&p, end));
	setField(env, pdu, "UUID", "Ljava/lang/String;", field(&p, end));
	addVarBind = (*env)->GetMethodID(env, pduClass, "addVarBind", "(Ljava/lang/String;ILjava/lang/String;)V");
	while (p < end) {
		jstring oid = (*env)->NewStringUTF(env, field(&p, end));
		jint type = atoi(field(&p, end));
		jstring val = (*env)->NewStringUTF(env, field(&p, end));
		(*env)->CallVoidMethod(env, pdu, addVarBind, oid, type, val);
		(*env)->DeleteLocalRef(env, oid);
		(*env)->DeleteLocalRef(env, val);
	}
	free(buf);
	TRACE("recv event on session %lld", (long long)id);
	return pdu;
}

JNIEXPORT jstring JNICALL Java_com_hp_ov_event_PmdEventNative_sendEvent(JNIEnv *env, jclass cls,
	jlong id, jlong agentAddr, jstring eventOID,
	jstring vb0, jstring vb1, jstring vb2, jstring vb3,
	jstring vb4, jstring vb5, jstring vb6, jstring vb7)
{
	jstring vbs[] = { vb0, vb1, vb2, vb3, vb4, vb5, vb6, vb7 };
	int fd = sessionFd(id), specific = 0, sent = 0, i;
	size_t hpLen = strlen(HP_ENTERPRISE), len, t;
	const char *dir = eventDir(), *chars;
	char err[512] = "", *oid, *dot, *msg;
	unsigned char uuid[16];
	struct dirent *e;
	FILE *out;
	DIR *d;

	if (fd < 0)
		return (*env)->NewStringUTF(env, "session is not open");
	if (!eventOID || !(*env)->GetStringUTFLength(env, eventOID))
		return (*env)->NewStringUTF(env, "no event OID given");
	chars = (*env)->GetStringUTFChars(env, eventOID, NULL);
	oid = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, eventOID, chars);

	/* an OID that ends in .0.N is the enterprise OID and specific type N */
	dot = strrchr(oid, '.');
	if (dot && dot > oid + 1 && dot[1] && !dot[1 + strspn(dot + 1, "0123456789")]
			&& !strncmp(dot - 2, ".0", 2)) {
		specific = (int)strtoul(dot + 1, NULL, 10);
		dot[-2] = '\0';
	}
	getrandom(uuid, sizeof uuid, 0);
	uuid[6] = (uuid[6] & 0x0f) | 0x40;
	uuid[8] = (uuid[8] & 0x3f) | 0x80;

	out = open_memstream(&msg, &len);
	put(out, "%lld", (long long)agentAddr);
	put(out, "%s", oid);
	put(out, "6");
	put(out, "%d", specific);
	put(out, "%d", !strncmp(oid, HP_ENTERPRISE, hpLen) && (!oid[hpLen] || oid[hpLen] == '.') ? specific : 0);
	put(out, "%lld", (long long)time(NULL));
	for (i = 0; i < 16; i++)
		fprintf(out, i == 4 || i == 6 || i == 8 || i == 10 ? "-%02x" : "%02x", uuid[i]);
	fputc('\0', out);

	/* each varbind is OID TYPE VALUE, VALUE being all the text after TYPE */
	for (i = 0; i < 8 && !*err; i++) {
		const char *vb, *type, *val;
		size_t oidLen, typeLen;
		if (!vbs[i])
			continue;
		vb = (*env)->GetStringUTFChars(env, vbs[i], NULL);
		oidLen = strcspn(vb, " ");
		type = vb + oidLen + (vb[oidLen] == ' ');
		typeLen = strcspn(type, " ");
		val = type + typeLen + (type[typeLen] == ' ');
		for (t = 0; t < sizeof types / sizeof types[0]; t++)
			if (strlen(types[t].name) == typeLen && !strncasecmp(types[t].name, type, typeLen))
				break;
		if (!oidLen || !typeLen)
			snprintf(err, sizeof err, "malformed varbind \"%s\": want OID TYPE VALUE", vb);
		else if (t == sizeof types / sizeof types[0])
			snprintf(err, sizeof err, "unknown type \"%.*s\" in varbind \"%s\"", (int)typeLen, type, vb);
		else {
			put(out, "%.*s", (int)oidLen, vb);
			put(out, "%d", types[t].code);
			put(out, "%s", val);
		}
		(*env)->ReleaseStringUTFChars(env, vbs[i], vb);
	}
	fclose(out);

	if (!*err && (d = opendir(dir))) {
		while ((e = readdir(d))) {
			struct sockaddr_un to = { .sun_family = AF_UNIX };
			struct stat st;
			if ((size_t)snprintf(to.sun_path, sizeof to.sun_path, "%s/%s", dir, e->d_name) >= sizeof to.sun_path
					|| lstat(to.sun_path, &st) || !S_ISSOCK(st.st_mode))
				continue;
			if (sendto(fd, msg, len, MSG_DONTWAIT, (struct sockaddr *)&to, sizeof to) >= 0)
				sent++;
			else if (errno == ECONNREFUSED)
				unlink(to.sun_path);	/* its process is gone */
		}
		closedir(d);
		TRACE("send %s to %d sessions", oid, sent);
	}
	free(msg);
	free(oid);
	return *err ? (*env)->NewStringUTF(env, err) : NULL;
}

JNIEXPORT void JNICALL Java_com_hp_ov_event_PmdEventNative_OVsnmpEnableDbg(JNIEnv *env, jclass cls, jboolean enable)
{
	dbg = enable;
}
