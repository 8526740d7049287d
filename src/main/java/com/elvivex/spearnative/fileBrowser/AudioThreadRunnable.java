/*
 * Captures audio from a TargetDataLine on the thread that runs the Runnable from buildRunnable,
 * reading fixed-size byte blocks until setDone(true) is called. Each block is decoded as
 * little-endian 16-bit samples, and the resulting array is added to every subscriber queue of the
 * shared AudioTask. The line is started inside capture, and it is stopped and closed when the loop
 * ends or an exception escapes.
 */
package com.elvivex.spearnative.fileBrowser;

import com.elvivex.spearnative.audio.AudioTask;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.TargetDataLine;

public class AudioThreadRunnable {

	/**
	 * Volatile so that setDone from another thread is seen by the capture loop.
	 */
	private volatile boolean done;
	private int blockSize;

	private AudioTask audioTask;
	private final static Logger logger = Logger.getLogger(AudioThreadRunnable.class.getName());

	public AudioThreadRunnable(AudioTask audioTask, int aBlockSize) {

		// Only null or exactly 0 is refused here.
		if (audioTask != null && aBlockSize != 0) {
			this.blockSize = aBlockSize;
			this.done = false;
			this.audioTask = audioTask;
		} else {
			throw new NullPointerException(
					"Can't Call AudioThreadRunnable will null values");
		}
	}

	public Runnable buildRunnable(final TargetDataLine targetDataLine) {

		return new Runnable() {
			@Override
			public final void run() {
				Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
				capture(targetDataLine);
			}
		};
	}

	protected final void capture(TargetDataLine aTargetDataLine) {

		int nbBytes = 0;
		byte tempBuffer[] = new byte[blockSize];
		try {
			aTargetDataLine.start();
			logger.log(Level.INFO, "Start capturing...");
			while (!this.done) {

				// Reads only when a whole block is buffered; otherwise the loop spins and checks
				// done again.
				if (aTargetDataLine.available() >= blockSize) {

					nbBytes = aTargetDataLine.read(tempBuffer, 0, blockSize);
					if (nbBytes <= 0) {
						logger.log(Level.SEVERE, "Error: number of nshorts:" +
								nbBytes);
						continue;
					}

					byte[] buff = tempBuffer;
					if (nbBytes < blockSize) {
						buff = Arrays.copyOf(tempBuffer, nbBytes);
					}

					// Two bytes per sample, so a 3200-byte block gives 1600 shorts and an odd last
					// byte is dropped.
					short[] shortBuffer = new short[buff.length / 2];

					ByteBuffer bb = ByteBuffer.wrap(tempBuffer).order(
							ByteOrder.LITTLE_ENDIAN);
					bb.asShortBuffer().get(shortBuffer);

					// A new array is allocated each pass, so later reads never overwrite samples
					// already queued.
					this.dispatchSamples(shortBuffer);

				}

			}
		} catch (Exception e) {
			// Any exception ends capture after logging, and the loop is not restarted.
			logger.log(Level.SEVERE, "Error while capturing audio.", e);
		} finally {
			aTargetDataLine.stop();
			aTargetDataLine.close();
		}

	}

	private void dispatchSamples(short[] buff) {

		// Locks the task's monitor while adding, which excludes only other code synchronizing on
		// the same AudioTask.
		synchronized (audioTask) {
			for(LinkedBlockingQueue<short[]> queue : audioTask.getSubscribers())
				queue.add(buff);
		}
	}

	/**
	 * @return the done
	 */
	public boolean isDone() {

		return done;
	}

	/**
	 * @param done the done to set
	 */
	public void setDone(boolean done) {

		this.done = done;
	}

}
