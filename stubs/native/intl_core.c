/*
 * Stand-in for the INTL SDK core's native library, which holds the native methods of
 * com.fenvitix.api.tool.INTLTools. Each does the plain thing: hosts are resolved by this machine's
 * resolver and cached, observers are kept, region, reward and network-detection calls are logged,
 * and the channel version is this stand-in's. Built by tools/native-stub.sh; loaded by the core
 * stand-in (com.fenvitix.api.INTLSDK).
 */
#include <jni.h>
#include <arpa/inet.h>
#include <netdb.h>
#include <stdio.h>
#include <string.h>

#define CACHE_SIZE 16

static struct { char host[256]; char ip[INET_ADDRSTRLEN]; } cache[CACHE_SIZE];
static char region[64];
static jobject dns_observer, reward_observer, detect_observer;

static void log_call(JNIEnv *env, const char *name, jstring a, jstring b) {
    const char *sa = a ? (*env)->GetStringUTFChars(env, a, NULL) : NULL;
    const char *sb = b ? (*env)->GetStringUTFChars(env, b, NULL) : NULL;
    fprintf(stderr, "intlcore: %s(%s%s%s)\n", name, sa ? sa : "", sb ? ", " : "", sb ? sb : "");
    if (sa) (*env)->ReleaseStringUTFChars(env, a, sa);
    if (sb) (*env)->ReleaseStringUTFChars(env, b, sb);
}

/* The cached or newly resolved IPv4 address of host, "" when it has none. */
static const char *resolve(const char *host) {
    int i, free_slot = -1;
    struct addrinfo hints, *res = NULL;
    for (i = 0; i < CACHE_SIZE; i++) {
        if (cache[i].host[0] && strcmp(cache[i].host, host) == 0) return cache[i].ip;
        if (!cache[i].host[0] && free_slot < 0) free_slot = i;
    }
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_INET;
    if (getaddrinfo(host, NULL, &hints, &res) != 0 || res == NULL) return "";
    if (free_slot < 0) free_slot = 0;
    snprintf(cache[free_slot].host, sizeof cache[free_slot].host, "%s", host);
    inet_ntop(AF_INET, &((struct sockaddr_in *) res->ai_addr)->sin_addr, cache[free_slot].ip, INET_ADDRSTRLEN);
    freeaddrinfo(res);
    return cache[free_slot].ip;
}

JNIEXPORT void JNICALL Java_com_fenvitix_api_tool_INTLTools_queryIpByHost(JNIEnv *env, jclass cls, jstring host) {
    const char *h = (*env)->GetStringUTFChars(env, host, NULL);
    resolve(h);
    (*env)->ReleaseStringUTFChars(env, host, h);
}

JNIEXPORT jstring JNICALL Java_com_fenvitix_api_tool_INTLTools_getIpByHost(JNIEnv *env, jclass cls, jstring host) {
    const char *h = (*env)->GetStringUTFChars(env, host, NULL);
    jstring ip = (*env)->NewStringUTF(env, resolve(h));
    (*env)->ReleaseStringUTFChars(env, host, h);
    return ip;
}

JNIEXPORT void JNICALL Java_com_fenvitix_api_tool_INTLTools_removeHostCache(JNIEnv *env, jclass cls, jstring host) {
    int i;
    const char *h = (*env)->GetStringUTFChars(env, host, NULL);
    for (i = 0; i < CACHE_SIZE; i++) {
        if (strcmp(cache[i].host, h) == 0) cache[i].host[0] = '\0';
    }
    (*env)->ReleaseStringUTFChars(env, host, h);
}

JNIEXPORT void JNICALL Java_com_fenvitix_api_tool_INTLTools_setDNSRegion(JNIEnv *env, jclass cls, jstring r) {
    const char *s = (*env)->GetStringUTFChars(env, r, NULL);
    snprintf(region, sizeof region, "%s", s);
    (*env)->ReleaseStringUTFChars(env, r, s);
}

JNIEXPORT void JNICALL Java_com_fenvitix_api_tool_INTLTools_detectNetwork(JNIEnv *env, jclass cls, jstring r) {
    log_call(env, "detectNetwork", r, NULL);
}

JNIEXPORT void JNICALL Java_com_fenvitix_api_tool_INTLTools_queryBindRewardStatus(JNIEnv *env, jclass cls, jstring user) {
    log_call(env, "queryBindRewardStatus", user, NULL);
}

JNIEXPORT void JNICALL Java_com_fenvitix_api_tool_INTLTools_sendBindReward(JNIEnv *env, jclass cls, jstring id, jstring user) {
    log_call(env, "sendBindReward", id, user);
}

JNIEXPORT void JNICALL Java_com_fenvitix_api_tool_INTLTools_QueryBindRewardListStatus(JNIEnv *env, jclass cls, jstring user, jstring list) {
    log_call(env, "QueryBindRewardListStatus", user, list);
}

JNIEXPORT jstring JNICALL Java_com_fenvitix_api_tool_INTLTools_getChannelVersion(JNIEnv *env, jclass cls, jstring param) {
    char version[128];
    snprintf(version, sizeof version, "intlcore-stand-in-1.0%s%s", region[0] ? "-" : "", region);
    return (*env)->NewStringUTF(env, version);
}

static void keep(JNIEnv *env, jobject *slot, jobject observer) {
    if (*slot) (*env)->DeleteGlobalRef(env, *slot);
    *slot = observer ? (*env)->NewGlobalRef(env, observer) : NULL;
}

JNIEXPORT void JNICALL Java_com_fenvitix_api_tool_INTLTools_setDNSObserver(JNIEnv *env, jclass cls, jobject o) {
    keep(env, &dns_observer, o);
}

JNIEXPORT void JNICALL Java_com_fenvitix_api_tool_INTLTools_SetBindRewardObserver(JNIEnv *env, jclass cls, jobject o) {
    keep(env, &reward_observer, o);
}

JNIEXPORT void JNICALL Java_com_fenvitix_api_tool_INTLTools_setDetectNetworkObserver(JNIEnv *env, jclass cls, jobject o) {
    keep(env, &detect_observer, o);
}
