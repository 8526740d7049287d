/*
 * Stand-in for libTamRecognizerJNI: the methods of com.elvivex.spearnative.spearnativeJNI on
 * pocketsphinx. Grammars are JSGF text; each recognizer owns one pocketsphinx decoder, whose
 * voice activity detection splits the stream into utterances.
 */
#include "common.h"

#include <jni.h>
#include <ckd_alloc.h>
#include <jsgf.h>
#include <ctype.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define JNI_NAME(name) Java_com_elvivex_spearnative_spearnativeJNI_##name
#define TRANSCRIPTION_PAIR "com/elvivex/spearnative/TamTranscriptionPair"
#define VAD_PAIR "com/elvivex/spearnative/TamVadPair"

typedef struct {
    spear_conf_t conf;
    ps_decoder_t *dict;    /* no search: only looks words up */
} core_t;

typedef struct {
    int sample_rate;
} profile_t;

typedef struct {
    int window, smoothing, vad_over, silence_over;
} vad_t;

typedef struct {
    char *jsgf;
    char *pronunciation;   /* "word PHONES" lines; empty for a loaded grammar */
} grammar_t;

typedef struct {
    ps_decoder_t *ps;
    int sample_rate, n_best, searches;
    int in_utt, in_speech;
    long stretch;          /* samples since the last speech/silence change */
    char *partial;
} recognizer_t;

typedef struct {
    char *s;
    size_t len;
} text_t;

/* Rules for the labels that every grammar may use without defining them, each added when the
 * grammar, or a rule added before it, refers to it. */
static const char *const BUILT_IN[][2] = {
    {"$real", "[$real: $integer point ($digit)+]"},
    {"$integer", "[$integer: ($digit hundred [and] [$under-hundred] | $under-hundred)"
                 " [thousand [$digit hundred [and] [$under-hundred] | $under-hundred]]]"},
    {"$under-hundred", "[$under-hundred: $digit | ten | eleven | twelve | thirteen | fourteen | fifteen"
                       " | sixteen | seventeen | eighteen | nineteen"
                       " | (twenty | thirty | forty | fifty | sixty | seventy | eighty | ninety) [$digit]]"},
    {"$digit", "[$digit: zero | oh | one | two | three | four | five | six | seven | eight | nine]"},
};

static void append(text_t *t, const char *s, size_t n)
{
    t->s = realloc(t->s, t->len + n + 1);
    memcpy(t->s + t->len, s, n);
    t->len += n;
    t->s[t->len] = '\0';
}

static void append_str(text_t *t, const char *s)
{
    append(t, s, strlen(s));
}

static int is_word_char(char c)
{
    return isalnum((unsigned char)c) || c == '\'' || c == '-' || c == '_';
}

/* Writes a command body as JSGF: "$label" becomes "<label>", words are lower-cased and added to
 * words ("\n" first, then a word a line) once each. */
static void convert(text_t *out, const char *body, size_t n, text_t *words)
{
    size_t i = 0;
    while (i < n) {
        size_t start = i + (body[i] == '$');
        size_t end = start;
        char *word;
        while (end < n && is_word_char(body[end]))
            end++;
        if (end == start) {
            append(out, body + i, 1);
            i++;
            continue;
        }
        word = spear_lower(strndup(body + start, end - start));
        if (body[i] == '$') {
            append_str(out, "<");
            append_str(out, word);
            append_str(out, ">");
        } else {
            text_t key = {0};
            append_str(&key, "\n");
            append_str(&key, word);
            append_str(&key, "\n");
            if (strstr(words->s, key.s) == NULL)
                append_str(words, key.s + 1);
            free(key.s);
            append_str(out, word);
        }
        free(word);
        i = end;
    }
}

/* Turns the CommandList text ("[$label: body]" lines and command lines) into a JSGF grammar.
 * NULL, with the error set, on a word the dictionary lacks or a grammar that does not parse. */
static grammar_t *compile(core_t *core, const char *text)
{
    text_t source = {0}, rules = {0}, commands = {0}, words = {0}, pron = {0};
    grammar_t *g = NULL;
    char *line, *next;
    jsgf_t *parsed;
    int i;

    append_str(&source, text);
    append_str(&words, "\n");
    for (i = 0; i < (int)(sizeof(BUILT_IN) / sizeof(BUILT_IN[0])); i++) {
        if (strstr(source.s, BUILT_IN[i][0])) {
            append_str(&source, "\n");
            append_str(&source, BUILT_IN[i][1]);
        }
    }
    append_str(&rules, "#JSGF V1.0;\ngrammar spear;\n");
    for (line = source.s; line; line = next) {
        char *end;
        next = strchr(line, '\n');
        if (next)
            *next++ = '\0';
        while (isspace((unsigned char)*line))
            line++;
        end = line + strlen(line);
        while (end > line && isspace((unsigned char)end[-1]))
            *--end = '\0';
        if (*line == '\0' || *line == '#')
            continue;
        if (strncmp(line, "[$", 2) == 0 && strchr(line, ':') && end[-1] == ']') {
            char *colon = strchr(line, ':');
            convert(&rules, line + 1, (size_t)(colon - line - 1), &words);
            append_str(&rules, " = ");
            convert(&rules, colon + 1, (size_t)(end - 1 - colon - 1), &words);
            append_str(&rules, ";\n");
        } else {
            append_str(&commands, commands.len ? " | (" : "(");
            convert(&commands, line, strlen(line), &words);
            append_str(&commands, ")");
        }
    }
    if (commands.len == 0) {
        spear_error("grammar has no commands");
        goto done;
    }
    append_str(&rules, "public <command> = ");
    append_str(&rules, commands.s);
    append_str(&rules, ";\n");

    for (line = words.s + 1; *line; line = next) {
        char *phones;
        next = strchr(line, '\n');
        *next++ = '\0';
        phones = ps_lookup_word(core->dict, line);
        if (phones == NULL) {
            spear_error("word '%s' is not in the dictionary", line);
            goto done;
        }
        append_str(&pron, line);
        append_str(&pron, " ");
        append_str(&pron, phones);
        append_str(&pron, "\n");
        ckd_free(phones);
    }
    parsed = jsgf_parse_string(rules.s, NULL);
    if (parsed == NULL) {
        spear_error("grammar does not parse: %s", text);
        goto done;
    }
    jsgf_grammar_free(parsed);
    g = calloc(1, sizeof(*g));
    g->jsgf = rules.s;
    g->pronunciation = pron.s ? pron.s : strdup("");
    rules.s = pron.s = NULL;
done:
    free(source.s);
    free(rules.s);
    free(commands.s);
    free(words.s);
    free(pron.s);
    return g;
}

/* TamTranscriptionPair.of or TamVadPair.of(text, value). */
static jobject make_pair(JNIEnv *env, const char *class_name, const char *text, float value)
{
    jclass cls = (*env)->FindClass(env, class_name);
    char signature[128];

    snprintf(signature, sizeof(signature), "(Ljava/lang/String;F)L%s;", class_name);
    return (*env)->CallStaticObjectMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "of", signature),
                                          (*env)->NewStringUTF(env, text), value);
}

static void speech_result(JNIEnv *env, jobject callback, int n, const char **texts, const float *costs)
{
    jobjectArray array;
    int i;

    if (callback == NULL || n == 0)
        return;
    array = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, TRANSCRIPTION_PAIR), NULL);
    for (i = 0; i < n; i++)
        (*env)->SetObjectArrayElement(env, array, i, make_pair(env, TRANSCRIPTION_PAIR, texts[i], costs[i]));
    (*env)->CallVoidMethod(env, callback, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, callback),
                                                              "onSpeechResult", "([L" TRANSCRIPTION_PAIR ";)V"), array);
}

static void vad_result(JNIEnv *env, jobject callback, const char *flag, float seconds)
{
    if (callback == NULL)
        return;
    (*env)->CallVoidMethod(env, callback, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, callback),
                                                              "onVadResult", "(L" VAD_PAIR ";)V"),
                           make_pair(env, VAD_PAIR, flag, seconds));
}

/* Ends the open utterance and hands its best hypotheses, up to --n-best, to callback. */
static void finish_utterance(JNIEnv *env, recognizer_t *r, jobject callback)
{
    const char *texts[32];
    float costs[32];
    int32 score;
    int n = 0;
    const char *hyp;

    ps_end_utt(r->ps);
    r->in_utt = r->in_speech = 0;
    r->stretch = 0;
    free(r->partial);
    r->partial = NULL;
    hyp = ps_get_hyp(r->ps, &score);
    if (hyp == NULL || *hyp == '\0')
        return;
    texts[n] = strdup(hyp);
    costs[n++] = (float)-score;
    if (r->n_best > 1) {
        ps_nbest_t *nbest;
        for (nbest = ps_nbest(r->ps); nbest && n < r->n_best && n < 32; nbest = ps_nbest_next(nbest)) {
            const char *other = ps_nbest_hyp(nbest, &score);
            int i, seen = 0;
            if (other == NULL || *other == '\0')
                continue;
            for (i = 0; i < n; i++)
                seen |= strcmp(texts[i], other) == 0;
            if (!seen) {
                texts[n] = strdup(other);
                costs[n++] = (float)-score;
            }
        }
        if (nbest)
            ps_nbest_free(nbest);
    }
    speech_result(env, callback, n, texts, costs);
    while (n > 0)
        free((char *)texts[--n]);
}

static int use_grammar(recognizer_t *r, grammar_t *g)
{
    char name[32];
    snprintf(name, sizeof(name), "grammar%d", r->searches++);
    if (ps_set_jsgf_string(r->ps, name, g->jsgf) < 0 || ps_set_search(r->ps, name) < 0) {
        spear_error("pocketsphinx refused the grammar");
        return -1;
    }
    return 0;
}

JNIEXPORT jlong JNICALL JNI_NAME(Initialize)(JNIEnv *env, jclass cls, jstring jdir)
{
    const char *dir = (*env)->GetStringUTFChars(env, jdir, NULL);
    char path[4096];
    core_t *core = calloc(1, sizeof(*core));

    snprintf(path, sizeof(path), "%sSpear.config", dir);
    (*env)->ReleaseStringUTFChars(env, jdir, dir);
    if (spear_conf_read(&core->conf, path) < 0 || (core->dict = spear_decoder(&core->conf, NULL, 0)) == NULL) {
        spear_conf_free(&core->conf);
        free(core);
        return 0;
    }
    return (jlong)(intptr_t)core;
}

JNIEXPORT void JNICALL JNI_NAME(Free)(JNIEnv *env, jclass cls, jlong handle)
{
    core_t *core = (core_t *)(intptr_t)handle;
    if (core == NULL)
        return;
    ps_free(core->dict);
    spear_conf_free(&core->conf);
    free(core);
}

JNIEXPORT jint JNICALL JNI_NAME(CheckRegistration)(JNIEnv *env, jclass cls, jlong handle)
{
    return 0; /* the stand-in has no licence to give */
}

JNIEXPORT jint JNICALL JNI_NAME(UpdateConfig)(JNIEnv *env, jclass cls, jlong handle, jobjectArray entries)
{
    core_t *core = (core_t *)(intptr_t)handle;
    jsize i, n = entries ? (*env)->GetArrayLength(env, entries) : 0;
    int rc = 0;

    if (core == NULL) {
        spear_error("no engine instance");
        return -1;
    }
    for (i = 0; i < n && rc == 0; i++) {
        jstring jentry = (*env)->GetObjectArrayElement(env, entries, i);
        const char *entry = jentry ? (*env)->GetStringUTFChars(env, jentry, NULL) : "";
        rc = spear_conf_set(&core->conf, entry);
        if (jentry)
            (*env)->ReleaseStringUTFChars(env, jentry, entry);
    }
    return rc;
}

JNIEXPORT jstring JNICALL JNI_NAME(GetLastError)(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, spear_last_error());
}

JNIEXPORT jlong JNICALL JNI_NAME(ProfileLoadUntrained)(JNIEnv *env, jclass cls, jlong handle, jint n, jint rate)
{
    profile_t *profile;
    if (rate != 0) {
        spear_error("the acoustic model takes 16 kHz audio only (sample rate constant 0)");
        return 0;
    }
    profile = calloc(1, sizeof(*profile));
    profile->sample_rate = 16000;
    return (jlong)(intptr_t)profile;
}

JNIEXPORT void JNICALL JNI_NAME(ProfileFree)(JNIEnv *env, jclass cls, jlong handle)
{
    free((profile_t *)(intptr_t)handle);
}

JNIEXPORT jlong JNICALL JNI_NAME(RegisterVAD)(JNIEnv *env, jclass cls, jint window, jint smoothing,
                                             jint vad_over, jint silence_over, jstring models, jboolean print)
{
    vad_t *vad = calloc(1, sizeof(*vad));
    vad->window = window;
    vad->smoothing = smoothing;
    vad->vad_over = vad_over;
    vad->silence_over = silence_over;
    return (jlong)(intptr_t)vad;
}

JNIEXPORT jlong JNICALL JNI_NAME(GrammarLoad)(JNIEnv *env, jclass cls, jstring jpath)
{
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    FILE *f = fopen(path, "r");
    text_t text = {0};
    char chunk[4096];
    size_t n;
    jsgf_t *parsed = NULL;
    grammar_t *g = NULL;

    if (f) {
        while ((n = fread(chunk, 1, sizeof(chunk), f)) > 0)
            append(&text, chunk, n);
        fclose(f);
        parsed = text.s ? jsgf_parse_string(text.s, NULL) : NULL;
    }
    if (parsed == NULL) {
        spear_error("%s is not a readable grammar file", path);
        free(text.s);
    } else {
        jsgf_grammar_free(parsed);
        g = calloc(1, sizeof(*g));
        g->jsgf = text.s;
        g->pronunciation = strdup("");
    }
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return (jlong)(intptr_t)g;
}

JNIEXPORT jlong JNICALL JNI_NAME(GrammarCompile)(JNIEnv *env, jclass cls, jlong handle, jstring jtext,
                                                jint r_best, jint n_best, jint type)
{
    core_t *core = (core_t *)(intptr_t)handle;
    const char *text;
    grammar_t *g;

    if (core == NULL) {
        spear_error("no engine instance");
        return 0;
    }
    text = (*env)->GetStringUTFChars(env, jtext, NULL);
    g = compile(core, text);
    (*env)->ReleaseStringUTFChars(env, jtext, text);
    return (jlong)(intptr_t)g;
}

JNIEXPORT jint JNICALL JNI_NAME(GrammarSave)(JNIEnv *env, jclass cls, jlong handle, jstring jpath)
{
    grammar_t *g = (grammar_t *)(intptr_t)handle;
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    FILE *f = g ? fopen(path, "w") : NULL;
    int rc = -1;

    if (f) {
        rc = fputs(g->jsgf, f) < 0 ? -1 : 0;
        rc = fclose(f) != 0 ? -1 : rc;
    }
    if (rc != 0)
        spear_error("cannot write grammar to %s", path);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return rc;
}

JNIEXPORT jobjectArray JNICALL JNI_NAME(GetPronunciation)(JNIEnv *env, jclass cls, jlong handle)
{
    grammar_t *g = (grammar_t *)(intptr_t)handle;
    jobjectArray lines;
    const char *line;
    jsize n = 0, i = 0;

    for (line = g ? g->pronunciation : ""; *line; line++)
        n += *line == '\n';
    lines = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (line = g ? g->pronunciation : ""; *line; i++) {
        const char *end = strchr(line, '\n');
        char *copy = strndup(line, (size_t)(end - line));
        (*env)->SetObjectArrayElement(env, lines, i, (*env)->NewStringUTF(env, copy));
        free(copy);
        line = end + 1;
    }
    return lines;
}

JNIEXPORT jlong JNICALL JNI_NAME(RecognizerInitContinuous)(JNIEnv *env, jclass cls, jlong core_handle,
                                                          jlong profile_handle, jlong grammar_handle,
                                                          jlong vad_handle, jint mode)
{
    core_t *core = (core_t *)(intptr_t)core_handle;
    profile_t *profile = (profile_t *)(intptr_t)profile_handle;
    grammar_t *g = (grammar_t *)(intptr_t)grammar_handle;
    vad_t *vad = (vad_t *)(intptr_t)vad_handle;
    char start[16], post[16];
    const char *extra[4];
    int nextra = 0;
    recognizer_t *r;

    if (core == NULL || g == NULL) {
        spear_error("a recognizer needs an engine instance and a grammar");
        return 0;
    }
    /* The VAD counts windows of speech and of silence; pocketsphinx counts 10 ms frames. */
    if (vad && vad->window > 0 && vad->vad_over > 0 && vad->silence_over > 0) {
        snprintf(start, sizeof(start), "%d", vad->vad_over * vad->window / 160);
        snprintf(post, sizeof(post), "%d", vad->silence_over * vad->window / 160);
        extra[nextra++] = "-vad_startspeech";
        extra[nextra++] = start;
        extra[nextra++] = "-vad_postspeech";
        extra[nextra++] = post;
    }
    r = calloc(1, sizeof(*r));
    r->sample_rate = profile ? profile->sample_rate : 16000;
    r->n_best = atoi(spear_conf_get(&core->conf, "--n-best", "1"));
    if ((r->ps = spear_decoder(&core->conf, extra, nextra)) == NULL || use_grammar(r, g) < 0) {
        if (r->ps)
            ps_free(r->ps);
        free(r);
        return 0;
    }
    return (jlong)(intptr_t)r;
}

/* Decodes one slice of audio: a change between speech and silence gives a VAD result, and the end
 * of speech the commit; within speech, a changed hypothesis is an intermediate result. */
static int process_slice(JNIEnv *env, recognizer_t *r, const int16 *data, size_t n, jobject commit,
                         jobject intermediate, jobject vad)
{
    int in_speech;

    if (!r->in_utt) {
        if (spear_start_utt(r->ps) < 0) {
            spear_error("cannot start an utterance");
            return -1;
        }
        r->in_utt = 1;
    }
    if (ps_process_raw(r->ps, data, n, FALSE, FALSE) < 0) {
        spear_error("pocketsphinx could not process the audio");
        return -1;
    }
    r->stretch += (long)n;
    in_speech = ps_get_in_speech(r->ps);
    if (in_speech != r->in_speech) {
        vad_result(env, vad, r->in_speech ? "SPEECH" : "SILENCE", (float)r->stretch / r->sample_rate);
        r->stretch = 0;
        r->in_speech = in_speech;
        if (!in_speech && !(*env)->ExceptionCheck(env))
            finish_utterance(env, r, commit);
    } else if (in_speech) {
        int32 score;
        const char *hyp = ps_get_hyp(r->ps, &score);
        if (hyp && *hyp && (r->partial == NULL || strcmp(hyp, r->partial) != 0)) {
            float cost = (float)-score;
            free(r->partial);
            r->partial = strdup(hyp);
            speech_result(env, intermediate, 1, &hyp, &cost);
        }
    }
    return 0;
}

/* The samples are decoded in slices of 100 ms, so that each utterance in a long array gives its
 * own events, in order. */
JNIEXPORT jint JNICALL JNI_NAME(RecognizerContinuousProcess)(JNIEnv *env, jclass cls, jlong handle,
                                                            jshortArray samples, jlong n, jobject commit,
                                                            jobject intermediate, jobject vad)
{
    recognizer_t *r = (recognizer_t *)(intptr_t)handle;
    jshort *data;
    jlong offset, slice;
    int rc = 0;

    if (r == NULL) {
        spear_error("no recognizer");
        return -1;
    }
    slice = r->sample_rate / 10;
    data = (*env)->GetShortArrayElements(env, samples, NULL);
    for (offset = 0; offset < n && rc == 0 && !(*env)->ExceptionCheck(env); offset += slice)
        rc = process_slice(env, r, data + offset, (size_t)(n - offset < slice ? n - offset : slice), commit,
                           intermediate, vad);
    (*env)->ReleaseShortArrayElements(env, samples, data, JNI_ABORT);
    return rc;
}

JNIEXPORT jint JNICALL JNI_NAME(RecognizerContinuousStop)(JNIEnv *env, jclass cls, jlong handle, jobject callback)
{
    recognizer_t *r = (recognizer_t *)(intptr_t)handle;
    if (r == NULL) {
        spear_error("no recognizer");
        return -1;
    }
    if (r->in_utt)
        finish_utterance(env, r, callback);
    return 0;
}

JNIEXPORT jint JNICALL JNI_NAME(ChangeGrammar)(JNIEnv *env, jclass cls, jlong handle, jlong grammar_handle)
{
    recognizer_t *r = (recognizer_t *)(intptr_t)handle;
    grammar_t *g = (grammar_t *)(intptr_t)grammar_handle;

    if (r == NULL || g == NULL) {
        spear_error("changing the grammar needs a recognizer and a grammar");
        return -1;
    }
    if (r->in_utt) {
        ps_end_utt(r->ps);
        r->in_utt = r->in_speech = 0;
    }
    return use_grammar(r, g);
}
