/*
 * Serves a Java Sound mixer and capture line built as dynamic proxies over two handlers. The line
 * hands out the file's bytes paced by the time since start, at 32000 bytes a second, then zeros.
 */
package com.elvivex.spearnative.stubs;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for a microphone, which these machines lack: a Java Sound mixer whose one
 * TargetDataLine plays the raw file named by the system property {@value #FILE_PROPERTY}
 * (16 kHz, 16-bit mono, little-endian) as if it were spoken into it, in real time. After the file
 * comes silence, until the line is stopped. Only what AudioTask and AudioThreadRunnable call does
 * real work; every other method answers false, 0 or null.
 */
public class FileMicrophoneProvider extends MixerProvider {
    public static final String FILE_PROPERTY = "spearnative.microphone.file";

    private static final AudioFormat FORMAT = new AudioFormat(16000, 16, 1, true, false);
    private static final DataLine.Info LINE_INFO = new DataLine.Info(TargetDataLine.class, FORMAT);
    private static final Mixer.Info MIXER_INFO = new Mixer.Info("File microphone", "spearnative stubs",
            "plays the file named by " + FILE_PROPERTY, "1") {
    };
    private static final Mixer MIXER = proxy(Mixer.class, new MixerHandler());

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[]{MIXER_INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        // This stub ignores the info argument and always returns its one mixer, unlike
        // MixerProvider, which throws IllegalArgumentException for an unsupported info.
        return MIXER;
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(FileMicrophoneProvider.class.getClassLoader(),
                new Class<?>[]{type}, handler));
    }

    private abstract static class Handler implements InvocationHandler {
        @Override
        public Object invoke(Object self, Method method, Object[] args) throws Throwable {
            switch (method.getName()) {
                case "equals":
                    return self == args[0];
                case "hashCode":
                    return System.identityHashCode(self);
                case "toString":
                    return getClass().getSimpleName();
                default:
                    Object result = call(method.getName(), args);
                    Class<?> type = method.getReturnType();
                    if (result != null || !type.isPrimitive() || type == void.class) {
                        return result;
                    }
                    return type == boolean.class ? (Object) false : type == long.class ? (Object) 0L
                            : type == float.class ? (Object) 0f : (Object) 0;
            }
        }

        abstract Object call(String name, Object[] args) throws IOException;
    }

    private static final class MixerHandler extends Handler {
        private final TargetDataLine line = proxy(TargetDataLine.class, new LineHandler());

        @Override
        Object call(String name, Object[] args) {
            switch (name) {
                case "getMixerInfo":
                    return MIXER_INFO;
                case "getLineInfo":
                    return new Line.Info(Mixer.class);
                case "getTargetLineInfo":
                    return new Line.Info[]{LINE_INFO};
                case "getSourceLineInfo":
                    return new Line.Info[0];
                case "isLineSupported":
                    return ((Line.Info) args[0]).matches(LINE_INFO);
                case "getLine":
                    return line;
                case "getMaxLines":
                    return 1;
                default:
                    return null;
            }
        }
    }

    private static final class LineHandler extends Handler {
        private static final int BYTES_PER_SECOND = 32000;

        private boolean open;
        private boolean active;
        private long startNanos;
        private long consumed;
        private byte[] data = new byte[0];

        @Override
        synchronized Object call(String name, Object[] args) throws IOException {
            switch (name) {
                case "open":
                    open = true;
                    return null;
                case "close":
                    open = false;
                    active = false;
                    return null;
                case "isOpen":
                    return open;
                case "start":
                    data = Files.readAllBytes(Paths.get(System.getProperty(FILE_PROPERTY)));
                    startNanos = System.nanoTime();
                    consumed = 0;
                    active = true;
                    return null;
                case "stop":
                    active = false;
                    return null;
                case "isActive":
                case "isRunning":
                    return active;
                case "available":
                    return available();
                case "read":
                    return read((byte[]) args[0], (Integer) args[1], (Integer) args[2]);
                case "getFormat":
                    return FORMAT;
                case "getLineInfo":
                    return LINE_INFO;
                case "getBufferSize":
                    return BYTES_PER_SECOND;
                default:
                    return null;
            }
        }

        /** The bytes spoken since start() and not read yet; pauses briefly to spare a polling caller. */
        private int available() {
            if (!active) {
                return 0;
            }
            try {
                wait(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            long due = (System.nanoTime() - startNanos) * BYTES_PER_SECOND / 1000000000L / 2 * 2;
            return (int) Math.min(due - consumed, BYTES_PER_SECOND);
        }

        /**
         * This stub returns at once with length bytes, zeros past the file's end, whether or not
         * they are due yet. A real TargetDataLine read blocks until the bytes arrive and rejects a
         * length that is not a whole number of frames.
         */
        private int read(byte[] buffer, int offset, int length) {
            for (int i = 0; i < length; i++) {
                long position = consumed + i;
                buffer[offset + i] = position < data.length ? data[(int) position] : 0;
            }
            consumed += length;
            return length;
        }
    }
}
