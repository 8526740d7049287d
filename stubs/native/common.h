/*
 * Stand-in for the native speech engine (libTamRecognizer, libSpearWakeUp), which cannot be had.
 * It hands the real work on to pocketsphinx (Debian: libpocketsphinx-dev, pocketsphinx-en-us).
 * This part is built into libTamRecognizer.so and libSpearWakeUp.so: the package config reader,
 * the decoder set-up and the last error text. The JNI libraries link to it, so a library loaded
 * again from another folder still shares this state with the first one.
 */
#ifndef SPEAR_STANDIN_COMMON_H
#define SPEAR_STANDIN_COMMON_H

#include <pocketsphinx.h>

/* "--key=value" settings, in the order they were read; a key set again replaces its value. */
typedef struct {
    int n;
    char **keys;
    char **vals;
} spear_conf_t;

void spear_error(const char *fmt, ...);
const char *spear_last_error(void);

/* Reads "--key=value # comment" lines, and the .conf files that values name. 0, or -1. */
int spear_conf_read(spear_conf_t *conf, const char *path);
/* Takes one "--key=value" entry. 0, or -1 when the entry is not of that form. */
int spear_conf_set(spear_conf_t *conf, const char *entry);
const char *spear_conf_get(const spear_conf_t *conf, const char *key, const char *def);
void spear_conf_free(spear_conf_t *conf);

/* A decoder with the model, dictionary and front-end settings of conf, plus extra pocketsphinx
 * arguments (name, value pairs). NULL, with the error set, when it cannot be made. */
ps_decoder_t *spear_decoder(const spear_conf_t *conf, const char **extra, int nextra);

/* Starts an utterance from the model's initial cepstral mean, so that a result does not depend on
 * the utterances before it (live adaptation to synthetic speech spoils the next ones). */
int spear_start_utt(ps_decoder_t *ps);

/* Lower-cases s in place and returns it. */
char *spear_lower(char *s);

#endif
