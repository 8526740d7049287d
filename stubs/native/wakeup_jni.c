/*
 * Stand-in for libSpearWakeUpJNI: the methods of com.elvivex.spearnative.SpearWakeUpJNI on
 * pocketsphinx keyword spotting. A wake-up model file is a pocketsphinx keyword list: a phrase a
 * line, with its threshold ("hey computer /1e10/").
 */
#include "common.h"

#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define JNI_NAME(name) Java_com_elvivex_spearnative_SpearWakeUpJNI_##name
#define SLICE 1600 /* samples: 100 ms at the 16 kHz that the engine takes */

typedef struct {
    ps_decoder_t *ps;
    int in_utt;
    int n_phrases;
    char **phrases;
} engine_t;

typedef struct {
    jweak self;
} callback_t;

typedef struct {
    int retval;
    float deviation;
} result_t;

static jmethodID on_commit;

static void look_up_director(JNIEnv *env, jclass cls)
{
    if (on_commit == NULL)
        on_commit = (*env)->GetStaticMethodID(env, cls, "SwigDirector_SpearWakeUpCallback_onCommitResult",
                                              "(Lcom/elvivex/spearnative/SpearWakeUpCallback;J)V");
}

JNIEXPORT void JNICALL JNI_NAME(swig_1module_1init)(JNIEnv *env, jclass cls)
{
    look_up_director(env, cls);
}

static void add_phrase(engine_t *e, const char *phrase)
{
    e->phrases = realloc(e->phrases, (e->n_phrases + 1) * sizeof(char *));
    e->phrases[e->n_phrases++] = spear_lower(strdup(phrase));
}

/* A new decoder with the settings of res/SpearWakeUp.config, searching for the phrases of the
 * model file, or for the one phrase given. */
static void init_engine(JNIEnv *env, engine_t *e, jstring jres, jstring jmodel, int is_file)
{
    const char *res = (*env)->GetStringUTFChars(env, jres, NULL);
    const char *model = (*env)->GetStringUTFChars(env, jmodel, NULL);
    spear_conf_t conf = {0};
    char path[4096];

    if (e->ps)
        ps_free(e->ps);
    e->ps = NULL;
    e->in_utt = 0;
    while (e->n_phrases > 0)
        free(e->phrases[--e->n_phrases]);
    snprintf(path, sizeof(path), "%s/SpearWakeUp.config", res);
    if (spear_conf_read(&conf, path) == 0 && (e->ps = spear_decoder(&conf, NULL, 0)) != NULL) {
        if (is_file) {
            FILE *f = fopen(model, "r");
            char line[1024];
            while (f && fgets(line, sizeof(line), f)) {
                char *end = strchr(line, '/');
                if (end == NULL)
                    end = line + strlen(line);
                while (end > line && (end[-1] == ' ' || end[-1] == '\t' || end[-1] == '\n'))
                    end--;
                *end = '\0';
                if (*line)
                    add_phrase(e, line);
            }
            if (f)
                fclose(f);
            ps_set_kws(e->ps, "wakeup", model);
        } else {
            add_phrase(e, model);
            ps_set_keyphrase(e->ps, "wakeup", e->phrases[0]);
        }
        ps_set_search(e->ps, "wakeup");
    }
    spear_conf_free(&conf);
    (*env)->ReleaseStringUTFChars(env, jres, res);
    (*env)->ReleaseStringUTFChars(env, jmodel, model);
}

/* The detection's score: pocketsphinx gives a keyphrase's probability with its segment. */
static int32 detection_score(ps_decoder_t *ps)
{
    int32 score = 0, ascr, lscr, lback;
    ps_seg_t *seg;
    for (seg = ps_seg_iter(ps); seg; seg = ps_seg_next(seg))
        score = ps_seg_prob(seg, &ascr, &lscr, &lback);
    return score;
}

/* Hands a detection to the Java object behind the task: retval is the phrase's line in the
 * model, counting from 1, and deviation the detection's score. */
static void report(JNIEnv *env, jclass cls, engine_t *e, jlong task, const char *hyp)
{
    callback_t *callback = (callback_t *)(intptr_t)task;
    jobject self = callback ? (*env)->NewLocalRef(env, callback->self) : NULL;
    result_t *result;
    int i;

    if (self == NULL)
        return;
    result = calloc(1, sizeof(*result));
    for (i = 0; i < e->n_phrases && result->retval == 0; i++)
        if (strstr(hyp, e->phrases[i]))
            result->retval = i + 1;
    result->deviation = (float)detection_score(e->ps);
    look_up_director(env, cls);
    (*env)->CallStaticVoidMethod(env, cls, on_commit, self, (jlong)(intptr_t)result);
    (*env)->DeleteLocalRef(env, self);
}

JNIEXPORT jlong JNICALL JNI_NAME(new_1SpearWakeUpEngine)(JNIEnv *env, jclass cls)
{
    return (jlong)(intptr_t)calloc(1, sizeof(engine_t));
}

JNIEXPORT void JNICALL JNI_NAME(delete_1SpearWakeUpEngine)(JNIEnv *env, jclass cls, jlong handle)
{
    engine_t *e = (engine_t *)(intptr_t)handle;
    if (e->ps)
        ps_free(e->ps);
    while (e->n_phrases > 0)
        free(e->phrases[--e->n_phrases]);
    free(e->phrases);
    free(e);
}

JNIEXPORT void JNICALL JNI_NAME(SpearWakeUpEngine_1InitWithFst)(JNIEnv *env, jclass cls, jlong handle,
                                                                jobject owner, jstring res, jstring model)
{
    init_engine(env, (engine_t *)(intptr_t)handle, res, model, 1);
}

JNIEXPORT void JNICALL JNI_NAME(SpearWakeUpEngine_1InitWithWakeword)(JNIEnv *env, jclass cls, jlong handle,
                                                                     jobject owner, jstring res, jstring word)
{
    init_engine(env, (engine_t *)(intptr_t)handle, res, word, 0);
}

/* The samples are searched in slices of 100 ms, so that each detection is reported on its own. */
JNIEXPORT void JNICALL JNI_NAME(SpearWakeUpEngine_1ProcessTask)(JNIEnv *env, jclass cls, jlong handle,
                                                                jobject owner, jshortArray pcm, jlong task)
{
    engine_t *e = (engine_t *)(intptr_t)handle;
    jsize n = (*env)->GetArrayLength(env, pcm), offset;
    jshort *data;
    const char *hyp;

    if (e->ps == NULL)
        return;
    data = (*env)->GetShortArrayElements(env, pcm, NULL);
    for (offset = 0; offset < n && !(*env)->ExceptionCheck(env); offset += SLICE) {
        if (!e->in_utt) {
            spear_start_utt(e->ps);
            e->in_utt = 1;
        }
        ps_process_raw(e->ps, data + offset, (size_t)(n - offset < SLICE ? n - offset : SLICE), FALSE, FALSE);
        hyp = ps_get_hyp(e->ps, NULL);
        if (hyp && *hyp) {
            report(env, cls, e, task, hyp);
            ps_end_utt(e->ps);
            e->in_utt = 0;
        }
    }
    (*env)->ReleaseShortArrayElements(env, pcm, data, JNI_ABORT);
}

JNIEXPORT void JNICALL JNI_NAME(SpearWakeUpEngine_1StopTask)(JNIEnv *env, jclass cls, jlong handle,
                                                             jobject owner, jlong task)
{
    engine_t *e = (engine_t *)(intptr_t)handle;
    const char *hyp;

    if (e->ps == NULL || !e->in_utt)
        return;
    ps_end_utt(e->ps);
    e->in_utt = 0;
    hyp = ps_get_hyp(e->ps, NULL);
    if (hyp && *hyp)
        report(env, cls, e, task, hyp);
}

JNIEXPORT jlong JNICALL JNI_NAME(new_1SpearWakeUpCallback)(JNIEnv *env, jclass cls)
{
    return (jlong)(intptr_t)calloc(1, sizeof(callback_t));
}

JNIEXPORT void JNICALL JNI_NAME(delete_1SpearWakeUpCallback)(JNIEnv *env, jclass cls, jlong handle)
{
    callback_t *callback = (callback_t *)(intptr_t)handle;
    if (callback->self)
        (*env)->DeleteWeakGlobalRef(env, callback->self);
    free(callback);
}

JNIEXPORT void JNICALL JNI_NAME(SpearWakeUpCallback_1director_1connect)(JNIEnv *env, jclass cls, jobject obj,
                                                                       jlong handle, jboolean mem_own,
                                                                       jboolean weak_global)
{
    ((callback_t *)(intptr_t)handle)->self = (*env)->NewWeakGlobalRef(env, obj);
}

JNIEXPORT void JNICALL JNI_NAME(SpearWakeUpCallback_1change_1ownership)(JNIEnv *env, jclass cls, jobject obj,
                                                                        jlong handle, jboolean take)
{
}

JNIEXPORT void JNICALL JNI_NAME(SpearWakeUpCallback_1onCommitResult)(JNIEnv *env, jclass cls, jlong handle,
                                                                     jobject self, jlong result, jobject jresult)
{
}

/* The task of a buffer is its callback itself, so nothing is allocated per buffer. */
JNIEXPORT jlong JNICALL JNI_NAME(SpearWakeUpCallback_1createWrapper)(JNIEnv *env, jclass cls, jlong handle,
                                                                     jobject self)
{
    return handle;
}

JNIEXPORT jlong JNICALL JNI_NAME(new_1SpearWakeUpResult)(JNIEnv *env, jclass cls)
{
    return (jlong)(intptr_t)calloc(1, sizeof(result_t));
}

JNIEXPORT void JNICALL JNI_NAME(delete_1SpearWakeUpResult)(JNIEnv *env, jclass cls, jlong handle)
{
    free((result_t *)(intptr_t)handle);
}

JNIEXPORT jint JNICALL JNI_NAME(SpearWakeUpResult_1retval_1get)(JNIEnv *env, jclass cls, jlong handle, jobject owner)
{
    return ((result_t *)(intptr_t)handle)->retval;
}

JNIEXPORT jfloat JNICALL JNI_NAME(SpearWakeUpResult_1deviation_1get)(JNIEnv *env, jclass cls, jlong handle, jobject owner)
{
    return ((result_t *)(intptr_t)handle)->deviation;
}
