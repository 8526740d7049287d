/* Stand-in for the native speech engine: see common.h. */
#include "common.h"

#include <cmn.h>
#include <feat.h>

#include <ctype.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static char last_error[1024];

/* Package settings that have a pocketsphinx equivalent. */
static const char *const ARG_MAP[][2] = {
    {"--acoustic-model", "-hmm"},
    {"--dictionary", "-dict"},
    {"--samp-freq", "-samprate"},
    {"--sil-prob", "-silprob"},
    {"--kws-plp", "-kws_plp"},
    {"--kws-threshold", "-kws_threshold"},
};

void spear_error(const char *fmt, ...)
{
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(last_error, sizeof(last_error), fmt, ap);
    va_end(ap);
}

const char *spear_last_error(void)
{
    return last_error;
}

static char *trim(char *s)
{
    char *end;
    while (isspace((unsigned char)*s))
        s++;
    end = s + strlen(s);
    while (end > s && isspace((unsigned char)end[-1]))
        *--end = '\0';
    return s;
}

char *spear_lower(char *s)
{
    char *p;
    for (p = s; *p; p++)
        *p = (char)tolower((unsigned char)*p);
    return s;
}

int spear_conf_set(spear_conf_t *conf, const char *entry)
{
    const char *eq = strchr(entry, '=');
    char *key, *val;
    int i;

    if (strncmp(entry, "--", 2) != 0 || eq == NULL || eq == entry + 2) {
        spear_error("config entry '%s' is not of the form --key=value", entry);
        return -1;
    }
    key = strndup(entry, (size_t)(eq - entry));
    val = strdup(eq + 1);
    for (i = 0; i < conf->n; i++) {
        if (strcmp(conf->keys[i], key) == 0) {
            free(key);
            free(conf->vals[i]);
            conf->vals[i] = val;
            return 0;
        }
    }
    conf->keys = realloc(conf->keys, (conf->n + 1) * sizeof(char *));
    conf->vals = realloc(conf->vals, (conf->n + 1) * sizeof(char *));
    conf->keys[conf->n] = key;
    conf->vals[conf->n] = val;
    conf->n++;
    return 0;
}

int spear_conf_read(spear_conf_t *conf, const char *path)
{
    char line[4096];
    int rc = 0;
    FILE *f = fopen(path, "r");

    if (f == NULL) {
        spear_error("cannot read config %s", path);
        return -1;
    }
    while (rc == 0 && fgets(line, sizeof(line), f)) {
        char *entry, *hash = strchr(line, '#');
        size_t len;
        if (hash)
            *hash = '\0';
        entry = trim(line);
        if (strncmp(entry, "--", 2) != 0)
            continue;
        rc = spear_conf_set(conf, entry);
        len = strlen(entry);
        if (rc == 0 && len > 5 && strcmp(entry + len - 5, ".conf") == 0)
            rc = spear_conf_read(conf, strchr(entry, '=') + 1);
    }
    fclose(f);
    return rc;
}

const char *spear_conf_get(const spear_conf_t *conf, const char *key, const char *def)
{
    int i;
    for (i = conf->n - 1; i >= 0; i--)
        if (strcmp(conf->keys[i], key) == 0)
            return conf->vals[i];
    return def;
}

void spear_conf_free(spear_conf_t *conf)
{
    int i;
    for (i = 0; i < conf->n; i++) {
        free(conf->keys[i]);
        free(conf->vals[i]);
    }
    free(conf->keys);
    free(conf->vals);
    memset(conf, 0, sizeof(*conf));
}

ps_decoder_t *spear_decoder(const spear_conf_t *conf, const char **extra, int nextra)
{
    const char *argv[2 * (sizeof(ARG_MAP) / sizeof(ARG_MAP[0])) + 2 + 16];
    const char *verbose = spear_conf_get(conf, "--verbose", "0");
    int argc = 0, i;
    cmd_ln_t *config;
    ps_decoder_t *ps;

    if (!spear_conf_get(conf, "--acoustic-model", NULL) || !spear_conf_get(conf, "--dictionary", NULL)) {
        spear_error("config names no --acoustic-model or no --dictionary");
        return NULL;
    }
    for (i = 0; i < (int)(sizeof(ARG_MAP) / sizeof(ARG_MAP[0])); i++) {
        const char *val = spear_conf_get(conf, ARG_MAP[i][0], NULL);
        if (val) {
            argv[argc++] = ARG_MAP[i][1];
            argv[argc++] = val;
        }
    }
    if (strcmp(verbose, "0") == 0 || strcmp(verbose, "false") == 0) {
        argv[argc++] = "-logfn";
        argv[argc++] = "/dev/null";
    }
    for (i = 0; i < nextra && i < 16; i++)
        argv[argc++] = extra[i];

    config = cmd_ln_parse_r(NULL, ps_args(), argc, (char **)argv, FALSE);
    if (config == NULL) {
        spear_error("invalid decoder settings in config");
        return NULL;
    }
    ps = ps_init(config);
    cmd_ln_free_r(config);
    if (ps == NULL)
        spear_error("cannot load acoustic model %s with dictionary %s",
                    spear_conf_get(conf, "--acoustic-model", ""), spear_conf_get(conf, "--dictionary", ""));
    return ps;
}

int spear_start_utt(ps_decoder_t *ps)
{
    const char *init = cmd_ln_str_r(ps_get_config(ps), "-cmninit");
    cmn_t *cmn = ps_get_feat(ps)->cmn_struct;
    mfcc_t mean[64];
    char *end;
    int i;

    for (i = 0; init && i < cmn->veclen && i < 64; i++, init = *end == ',' ? end + 1 : NULL)
        mean[i] = FLOAT2MFCC(strtod(init, &end));
    if (i == cmn->veclen)
        cmn_live_set(cmn, mean);
    return ps_start_utt(ps);
}
