/*
 * Holds recognizer configuration option names as string constants and sorts them into three public
 * arrays by what an update to each option needs. anytimeUpdateSpearConfArray lists options that
 * can be changed at any time. newTamRecNeededOnUpdateSpearConfArray lists options that need the
 * recognizer to be created again. newTamGrammarNeededOnUpdateSpearConfArray lists options that
 * need a new grammar FST. Code that applies an update can test which array holds a key to decide
 * how much to rebuild.
 */
package com.elvivex.spearnative.spearConfig.helper;

/**
 * Only static members. Every array entry is a key declared here, and each key appears in exactly
 * one array: 52 in the anytime array, 22 in the recognizer array and 11 in the grammar array.
 */
public class SpearConfigKey {
    /*
    Anytime Updatable Configs
     */
    public static final String APPLY_SPEAKER_ADAPTATION = "--apply-speaker-adaptation";
    /**
     * Each value is the exact option string, leading double dash included. Renaming a constant
     * leaves it unchanged, but editing a value changes which option the key names.
     */
    public static final String SAMP_FREQ = "--samp-freq";

    /**
     * The result-count and intermediate-result keys from here to PURE_TAGGING are all in the
     * anytime array.
     */
    public static final String N_BEST = "--n-best";
    public static final String INTERMEDIATE_N_BEST = "--intermediate-nbest";
    public static final String INTERMEDIATE_INTERVAL = "--intermediate-interval";
    public static final String VERBOSE = "--verbose";
    public static final String PRINT_ARGS = "--print-args";
    public static final String DEBUG_MODE = "--debug-mode";
    public static final String TAGGING_FST = "--tagging-fst";
    public static final String SAVE_LATTICE = "--save-lattice";
    public static final String USE_RNN_RESCORE = "--use-rnn-rescore";
    public static final String CASE_PREFERENCE = "--case-preference";
    public static final String USE_MBR_DECODE = "--use-mbr-decode";
    public static final String PURE_TAGGING = "--pure-tagging";

    /**
     * These two keys sit with the VAD keys below in the anytime array.
     */
    public static final String VAD_CHUNK_LENGTH_SEC = "--vad-chunk-length-sec";
    public static final String PASSIVE_CACHE_SIZE = "--passive-cache-size";

    /**
     * VAD keys, from the type through the consistency threshold; all can be updated at any time.
     */
    public static final String VAD_TYPE = "--vad-type";
    public static final String VAD_FOR_START = "--vad-for-start";
    public static final String VAD_FOR_END = "--vad-for-end";
    public static final String DO_VAD_SMOOTHING = "--do-vad-smoothing";
    public static final String SMOOTHING_WINDOW_SIZE = "--smoothing-window-size";
    public static final String PASSIVE_CONSISTENCY_THRESHOLD = "--passive-consistency-threshold";

    /**
     * Endpointing keys: two general thresholds, an on/off switch and silence phones, then four
     * keys for each of rules 1 to 5.
     */
    public static final String MIN_TRAILING_SILENCE = "--min-trailing-silence";
    public static final String MIN_UNCHANGED_FRAMES = "--min-unchanged-frames";
    public static final String DO_ENDPOINTING = "--do-endpointing";
    public static final String ENDPOINT_SILENCE_PHONES = "--endpoint.silence-phones";
    /**
     * The two literals join into one compile-time constant,
     * "--endpoint.rule1.must-contain-nonsilence", so the split does not change the value.
     */
    public static final String ENDPOINT_RULE1_MUST_CONTAIN_NONSILENCE = "--endpoint.rule1" +
            ".must-contain-nonsilence";
    /**
     * Every rule uses the same four suffixes after "--endpoint.ruleN."; a further rule would need
     * four constants and four entries in the anytime array.
     */
    public static final String ENDPOINT_RULE1_MIN_TRAILING_SILENCE = "--endpoint.rule1.min-trailing-silence";
    public static final String ENDPOINT_RULE1_MAX_RELATIVE_COST = "--endpoint.rule1.max-relative-cost";
    /**
     * Unlike the hyphenated segments elsewhere, this final segment is written with underscores, so
     * copy the spelling exactly when adding keys for a further rule.
     */
    public static final String ENDPOINT_RULE1_MIN_UTTERANCE_LENGTH = "--endpoint.rule1.min_utterance_length";
    public static final String ENDPOINT_RULE2_MUST_CONTAIN_NONSILENCE = "--endpoint.rule2" +
            ".must-contain-nonsilence";
    public static final String ENDPOINT_RULE2_MIN_TRAILING_SILENCE = "--endpoint.rule2.min-trailing-silence";
    public static final String ENDPOINT_RULE2_MAX_RELATIVE_COST = "--endpoint.rule2.max-relative-cost";
    public static final String ENDPOINT_RULE2_MIN_UTTERANCE_LENGTH = "--endpoint.rule2.min_utterance_length";
    public static final String ENDPOINT_RULE3_MUST_CONTAIN_NONSILENCE = "--endpoint.rule3.must-contain-nonsilence";
    public static final String ENDPOINT_RULE3_MIN_TRAILING_SILENCE = "--endpoint.rule3.min-trailing-silence";
    public static final String ENDPOINT_RULE3_MAX_RELATIVE_COST = "--endpoint.rule3.max-relative-cost";
    public static final String ENDPOINT_RULE3_MIN_UTTERANCE_LENGTH = "--endpoint.rule3.min_utterance_length";
    public static final String ENDPOINT_RULE4_MUST_CONTAIN_NONSILENCE = "--endpoint.rule4.must-contain-nonsilence";
    public static final String ENDPOINT_RULE4_MIN_TRAILING_SILENCE = "--endpoint.rule4.min-trailing-silence";
    public static final String ENDPOINT_RULE4_MAX_RELATIVE_COST = "--endpoint.rule4.max-relative-cost";
    public static final String ENDPOINT_RULE4_MIN_UTTERANCE_LENGTH = "--endpoint.rule4.min_utterance_length";
    public static final String ENDPOINT_RULE5_MUST_CONTAIN_NONSILENCE = "--endpoint.rule5.must-contain-nonsilence";
    public static final String ENDPOINT_RULE5_MIN_TRAILING_SILENCE = "--endpoint.rule5.min-trailing-silence";
    public static final String ENDPOINT_RULE5_MAX_RELATIVE_COST = "--endpoint.rule5.max-relative-cost";
    public static final String ENDPOINT_RULE5_MIN_UTTERANCE_LENGTH = "--endpoint.rule5.min_utterance_length";

    /**
     * Language-model scale keys, both anytime updatable.
     */
    public static final String LM_SCALE = "--lm-scale";
    public static final String RNN_LM_SCALE = "--rnn-lm-scale";

    /**
     * Cache and n-gram order keys, also in the anytime array.
     */
    public static final String NUM_STATES_CACHE = "--num-states-cache";
    public static final String MAX_NGRAM_ORDER = "--max-ngram-order";

    /**
     * Last two entries of the anytime array.
     */
    public static final String DEBUG_COMPUTATION = "--debug-computation";
    public static final String NORMALIZE_PROBS = "--normalize-probs";


    /*
    New Recognizer Need Updatable Configs
     */
    // Decoder type configuration
    public static final String DECODER_TYPE = "--decoder-type";

    // Faster decoder configuration
    public static final String FASTER_DECODER_BEAM = "--faster-decoder.beam";
    /**
     * Faster-decoder keys share their suffixes with the lattice-faster-decoder keys below; the
     * prefix before the dot keeps each decoder type's settings separate.
     */
    public static final String FASTER_DECODER_MAX_ACTIVE = "--faster-decoder.max-active";
    public static final String FASTER_DECODER_MIN_ACTIVE = "--faster-decoder.min-active";
    public static final String FASTER_DECODER_HASH_RATIO = "--faster-decoder.hash-ratio";
    public static final String FASTER_DECODER_BEAM_DELTA = "--faster-decoder.beam-delta";

    // Lattice faster decoder configuration
    public static final String LATTICE_FASTER_DECODER_BEAM = "--lattice-faster-decoder.beam";
    /**
     * All lattice-faster-decoder keys, like the decoder type and the faster-decoder keys, are in
     * the array that needs the recognizer to be created again.
     */
    public static final String LATTICE_FASTER_DECODER_LATTICE_BEAM = "--lattice-faster-decoder.lattice-beam";
    public static final String LATTICE_FASTER_DECODER_PRUNE_INTERVAL = "--lattice-faster-decoder.prune-interval";

    /**
     * Same suffixes as the faster-decoder keys above, under the lattice prefix.
     */
    public static final String LATTICE_FASTER_DECODER_MAX_ACTIVE = "--lattice-faster-decoder.max-active";
    public static final String LATTICE_FASTER_DECODER_MIN_ACTIVE = "--lattice-faster-decoder.min-active";
    public static final String LATTICE_FASTER_DECODER_HASH_RATIO = "--lattice-faster-decoder.hash-ratio";
    public static final String LATTICE_FASTER_DECODER_BEAM_DELTA = "--lattice-faster-decoder.beam-delta";

    /**
     * Joined at compile time into one constant, like the other split literals in this group.
     */
    public static final String LATTICE_FASTER_DECODER_DETERMINIZE_LATTICE = "--lattice-faster-decoder" +
            ".determinize-lattice";
    public static final String LATTICE_FASTER_DECODER_DELTA = "--lattice-faster-decoder.delta";
    public static final String LATTICE_FASTER_DECODER_MAX_MEM = "--lattice-faster-decoder.max-mem";
    public static final String LATTICE_FASTER_DECODER_MINIMIZE = "--lattice-faster-decoder.minimize";
    public static final String LATTICE_FASTER_DECODER_PHONE_DETERMINIZE = "--lattice-faster-decoder" +
            ".phone-determinize";
    public static final String LATTICE_FASTER_DECODER_WORD_DETERMINIZE = "--lattice-faster-decoder" +
            ".word-determinize";


    /**
     * Symbol and silence-phone keys end the recognizer array, so changing them also needs the
     * recognizer to be created again.
     */
    public static final String IGNORED_SYMBOLS = "--ignored-symbols";
    public static final String UNK_SYMBOLS = "--unk-symbols";
    public static final String SIL_PHONE = "--sil-phone";

    /*
    New FST Tam command or Mappings or G2p configs
     */
    public static final String G2P_ABBREVIATION_THRESHOLD = "--g2p-abbreviation-threshold";
    /**
     * Keys from the G2P threshold through GARBAGE_WORDS make up the whole grammar array, so an
     * update to any of them needs a new grammar FST.
     */
    public static final String PREDEFINED_LABELS = "--predefined-labels";
    public static final String ALLOW_INCOMPLETE_COMMAND = "--allow-incomplete-command";
    public static final String ALLOW_GARBAGE_INSIDE_COMMAND = "--allow-garbage-inside-command";
    public static final String G2P_NBEST = "--g2p-nbest";
    public static final String SIL_PROB = "--sil-prob";
    public static final String REMOVE_OOV = "--remove-oov";
    public static final String OOV_WORD = "--oov-word";
    public static final String MAP_OOV = "--map-oov";
    public static final String SELF_LOOP_SCALE = "--self-loop-scale";
    /**
     * Last key declared; it closes the grammar array, which has 11 entries.
     */
    public static final String GARBAGE_WORDS = "--garbage-words";

    /*
    Anytime updatable Spear Config array
     */
    public static String[] anytimeUpdateSpearConfArray = {
            APPLY_SPEAKER_ADAPTATION,
            SAMP_FREQ,
            N_BEST,
            INTERMEDIATE_N_BEST,
            INTERMEDIATE_INTERVAL,
            VERBOSE,
            PRINT_ARGS,
            DEBUG_MODE,
            TAGGING_FST,
            SAVE_LATTICE,
            USE_RNN_RESCORE,
            CASE_PREFERENCE,
            USE_MBR_DECODE,
            PURE_TAGGING,
            VAD_CHUNK_LENGTH_SEC,
            PASSIVE_CACHE_SIZE,
            VAD_TYPE,
            VAD_FOR_START,
            VAD_FOR_END,
            DO_VAD_SMOOTHING,
            SMOOTHING_WINDOW_SIZE,
            PASSIVE_CONSISTENCY_THRESHOLD,
            MIN_TRAILING_SILENCE,
            MIN_UNCHANGED_FRAMES,
            DO_ENDPOINTING,
            ENDPOINT_SILENCE_PHONES,
            ENDPOINT_RULE1_MUST_CONTAIN_NONSILENCE,
            ENDPOINT_RULE1_MIN_TRAILING_SILENCE,
            ENDPOINT_RULE1_MAX_RELATIVE_COST,
            ENDPOINT_RULE1_MIN_UTTERANCE_LENGTH,
            ENDPOINT_RULE2_MUST_CONTAIN_NONSILENCE,
            ENDPOINT_RULE2_MIN_TRAILING_SILENCE,
            ENDPOINT_RULE2_MAX_RELATIVE_COST,
            ENDPOINT_RULE2_MIN_UTTERANCE_LENGTH,
            ENDPOINT_RULE3_MUST_CONTAIN_NONSILENCE,
            ENDPOINT_RULE3_MIN_TRAILING_SILENCE,
            ENDPOINT_RULE3_MAX_RELATIVE_COST,
            ENDPOINT_RULE3_MIN_UTTERANCE_LENGTH,
            ENDPOINT_RULE4_MUST_CONTAIN_NONSILENCE,
            ENDPOINT_RULE4_MIN_TRAILING_SILENCE,
            ENDPOINT_RULE4_MAX_RELATIVE_COST,
            ENDPOINT_RULE4_MIN_UTTERANCE_LENGTH,
            ENDPOINT_RULE5_MUST_CONTAIN_NONSILENCE,
            ENDPOINT_RULE5_MIN_TRAILING_SILENCE,
            ENDPOINT_RULE5_MAX_RELATIVE_COST,
            ENDPOINT_RULE5_MIN_UTTERANCE_LENGTH,
            LM_SCALE,
            RNN_LM_SCALE,
            NUM_STATES_CACHE,
            MAX_NGRAM_ORDER,
            DEBUG_COMPUTATION,
            NORMALIZE_PROBS
                                                };


    /*
    Updatable Spear Config array
    Need to re-initialize SpearRecognizer
     */
    public static String[] newTamRecNeededOnUpdateSpearConfArray = {
            DECODER_TYPE,
            FASTER_DECODER_BEAM,
            FASTER_DECODER_MAX_ACTIVE,
            FASTER_DECODER_MIN_ACTIVE,
            FASTER_DECODER_HASH_RATIO,
            FASTER_DECODER_BEAM_DELTA,
            LATTICE_FASTER_DECODER_BEAM,
            LATTICE_FASTER_DECODER_LATTICE_BEAM,
            LATTICE_FASTER_DECODER_PRUNE_INTERVAL,
            LATTICE_FASTER_DECODER_MAX_ACTIVE,
            LATTICE_FASTER_DECODER_MIN_ACTIVE,
            LATTICE_FASTER_DECODER_HASH_RATIO,
            LATTICE_FASTER_DECODER_BEAM_DELTA,
            LATTICE_FASTER_DECODER_DETERMINIZE_LATTICE,
            LATTICE_FASTER_DECODER_DELTA,
            LATTICE_FASTER_DECODER_MAX_MEM,
            LATTICE_FASTER_DECODER_MINIMIZE,
            LATTICE_FASTER_DECODER_PHONE_DETERMINIZE,
            LATTICE_FASTER_DECODER_WORD_DETERMINIZE,
            IGNORED_SYMBOLS,
            UNK_SYMBOLS,
            SIL_PHONE
                                                    };


    /*
    Updatable Spear Config array
    Need a new grammar FST.
     */
    public static String[] newTamGrammarNeededOnUpdateSpearConfArray = {
            G2P_ABBREVIATION_THRESHOLD,
            PREDEFINED_LABELS,
            ALLOW_INCOMPLETE_COMMAND,
            ALLOW_GARBAGE_INSIDE_COMMAND,
            G2P_NBEST,
            SIL_PROB,
            REMOVE_OOV,
            OOV_WORD,
            MAP_OOV,
            SELF_LOOP_SCALE,
            GARBAGE_WORDS
                                                        };


}
