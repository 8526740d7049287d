package com.elvivex.spearnative.recognizer;

import com.elvivex.spearnative.SpearWakeUpResult;
import com.elvivex.spearnative.TamTranscriptionPair;
import com.elvivex.spearnative.TamVadPair;
import com.elvivex.spearnative.storage.StoragePaths;
import com.elvivex.spearnative.audio.AudioTask;
import com.elvivex.spearnative.helper.StringHelper;
import com.elvivex.spearnative.recognizer.util.Mode;
import com.elvivex.spearnative.recognizer.util.RecognizerUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Speech recognition task, which runs in a worker thread.
 */
public class SpeechProcessor {

  private static final Logger logger =
      Logger.getLogger(SpeechProcessor.class.getName());

  /**
   * Audio is assumed to be 16 kHz, so 1600 samples last 100 ms. Both the real-time factor and
   * getAudioSeconds rely on this.
   */
  private static final int SAMPLE_FREQUENCY = AudioTask.SAMPLE_RATE;

  final AudioTask audioTask;
  SpeechProcessListener listener = null;
  final Recognizer decoder;
  Thread processThread = null;

  volatile boolean stopRequested;
  boolean saveAudio = false;
  boolean saveHypothesis = false;
  boolean listening = false;
  boolean paused = false;
  boolean cancelRequested = false;

  int progress = 0;
  double realtimeFactor = 0.0;
  int queueSize = 0;
  LinkedBlockingQueue<short[]> audioQueue;
  int timeoutMs = 0; // 0 - no timeout
  long startTime = 0;

  private String statusText = "no data set";
  private String outputFilePrefix = "";
  String outputPath = "";
  String hypothesisPath = "";
  
  private Grammar grammar = null;

  final AtomicBoolean resetRequested = new AtomicBoolean(false);

  /**
   * Construct the SpeechProcessor with references to the decoder and
   * to the audio buffers.
   *
   * @param decoder speech recognizer
   * @param audioTask An AudioTask that provides the audio buffers
   */
  public SpeechProcessor(Recognizer decoder, AudioTask audioTask) {

    this.decoder = decoder;
    this.audioTask = audioTask;
  }

  /**
   * Starts processing the audio input
   */
  public final void start() {
    // paused is cleared before the running check, so calling start() on a running processor also
    // resumes it.
    paused = false;
    if (processThread != null) {
      return;
    }
    stopRequested = false;

    processThread = new Thread(new Runnable() {
      @Override
      public final void run() {
    	  
    	  // The priority depends on the mode. COMMAND runs at normal priority and TRANS at minimum
    	  // priority. Any other non-null mode leaves the inherited priority unchanged.
    	  Mode currentMode = decoder.getMode();
    	  if (currentMode != null) {
	    	  switch (currentMode) {
	            case COMMAND:
	              Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
	              break;
	            case TRANS:
	              Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
	              break;
	            default:
	              break;
	          }
    	  } else  {
    		  Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
    	  }
        

        int processed = 0;
        int cycles = 0;

        // initialize processing state; stopRequested was cleared by start(), so an early stop()
        // still counts
        progress = 0;
        cancelRequested = false;
        realtimeFactor = 0.0;
        queueSize = 0;
        startTime = System.currentTimeMillis();
        resetRequested.set(false);
        // Each run gets a fresh queue. It is subscribed below before listening is reported, so no
        // buffer fed after onStartListening is missed.
        audioQueue = new LinkedBlockingQueue<short[]>();
        boolean timeoutEnabled = timeoutMs > 0;
        FileOutputStream os = null;
        FileOutputStream hs = null;

        try {
          audioTask.addSubscriber(audioQueue);

          outputPath = buildOutputPath();
          // The hypothesis file always sits next to the audio file, with ".hyp" appended to the
          // same name.
          hypothesisPath = outputPath + ".hyp";

          if (saveAudio) {
            os = new FileOutputStream(outputPath);
          }

          if (saveHypothesis) {
            hs = new FileOutputStream(hypothesisPath);
            decoder.setSecondaryListener(createTranscriptionWriter(hs));
            decoder.setWakeUpListener(createWakeUpWriter(hs));
          }

          listening = true;
          if (listener != null) {
            listener.onStartListening();
          }

          while (!stopRequested) {
            try {
              listening = true;
              // poll() waits at most 100 ms, so the stop flag is seen even when no more audio
              // arrives. The interrupt of stopProcessing(true, true) lands in the catch below.
              final short[] buffer = audioQueue.poll(100, TimeUnit.MILLISECONDS);

              // Buffers taken while paused are dropped. They are neither decoded nor saved.
              if (buffer != null && !paused) {
                decodeChunk(buffer);
                queueSize = audioQueue.size();
                cycles++;
                processed++;

                if (os != null) {
                  writeShorts(os, buffer);
                }
                
                // check if timeout reached
                // (checks only if timeout is set [enabled] for this task)
                if (timeoutEnabled && timeoutMs != 0 && ((System.currentTimeMillis() - startTime) > timeoutMs)) {
                  // A timeout only sets the stop flag. The loop ends after this iteration, and
                  // buffers still queued are decoded in the drain below.
                  stopProcessing(false, false);
                }
                
                // reset request
                if (resetRequested.getAndSet(false)) {
                  audioQueue.clear();
                  decoder.stop();
                  queueSize = audioQueue.size();

                  try {
                    if (os != null) {
                      os.flush();
                      os.close();                    	
                      os = null;
                    }
                    if (hs != null) {
                      // The writers are detached from the old stream before it is flushed and
                      // closed.
                      decoder.setSecondaryListener(createTranscriptionWriter(null));
                      decoder.setWakeUpListener(createWakeUpWriter(null));
                      hs.flush();
                      hs.close();
                      hs = null;
                    }

                    outputPath = buildOutputPath();
                    hypothesisPath = outputPath + ".hyp";
                    
                    if (saveAudio) {
                      os = new FileOutputStream(outputPath);
                    }

                    if (saveHypothesis) {
                      hs = new FileOutputStream(hypothesisPath);
                      decoder.setSecondaryListener(createTranscriptionWriter(hs));
                      decoder.setWakeUpListener(createWakeUpWriter(hs));
                    }
                  } catch(Exception e) {
                    logger.log(Level.SEVERE, "Unable to start new output files.", e);
                  }
                }
              }

            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }

          listening = false;

          // Unsubscribing first means no new buffers arrive, so the drain below terminates.
          audioTask.removeSubscriber(audioQueue);

          // empty queue
          if (cancelRequested) {
            audioQueue.clear();
          }
          // processed equals cycles at this point, so progress ends at 100. For example, 40 cycles
          // with 10 buffers left gives total 50, and the first drained buffer gives 41*100/50 =
          // 82. An empty queue skips the loop, so total is never divided as zero.
          final int total = cycles + audioQueue.size();
          queueSize = audioQueue.size();

          short[] buffer;
          while ((buffer = audioQueue.poll()) != null) {
            decodeChunk(buffer);
            processed++;
            progress = (processed * 100 / total);
            queueSize = audioQueue.size();
            if (os != null) {
              writeShorts(os, buffer);
            }

            if (cancelRequested) {
              // A cancel requested during the drain discards the rest of the queue.
              audioQueue.clear();
            }
          }
          queueSize = audioQueue.size();

          decoder.stop();

          if (os != null) {
            os.flush();
            os.close();
            RecognizerUtils.logFileLocation(outputPath);
          }

          if (hs != null) {
            decoder.setSecondaryListener(createTranscriptionWriter(null));
            decoder.setWakeUpListener(createWakeUpWriter(null));
            hs.flush();
            hs.close();
          }

        } catch (Exception ex) {
          ex.printStackTrace();
          try {
            if (os != null) {
              os.close();
            }
            if (hs != null) {
              decoder.setSecondaryListener(createTranscriptionWriter(null));
              decoder.setWakeUpListener(createWakeUpWriter(null));
              hs.close();
            }
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        finally {
          // The subscriber is also removed here for runs that failed early. Clearing processThread
          // allows start() again, and the empty outputPath makes requireOutputPath throw until the
          // next run.
          audioTask.removeSubscriber(audioQueue);
          paused = false;
          listening = false;
          cancelRequested = false;
          stopRequested = false;
          processThread = null;
          outputPath = "";
          if (listener != null) {
              listener.onStopListening();
          }
        }
      }
    }, "Speech Process Thread");

    processThread.start();
  }
  
  /**
   * Process Speech from an audio file
   * 
   * @param file
   *            raw audio file
   */
  public final void transcribeFile(final File file) {
	    if (processThread != null) {
	      return;
	    }

	    String fileName = file.getAbsolutePath();
	    // The extension is the text after the last dot. Any extension containing "raw" is
	    // accepted; otherwise only an error is logged.
	    String extension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());

	    if (extension.contains("raw")) {

	    	stopRequested = false;
	    	processThread = new Thread(new Runnable() {
	    		@Override
	    		public final void run() {
	    			try {

	    				logger.log(Level.INFO,"Transcribed Audio File - Start");

	    				listening = true;
	    				if (listener != null) {
	    					listener.onStartListening();
	    				}

	    				FileInputStream fis = new FileInputStream(file);
	    				BufferedInputStream bis = new BufferedInputStream(fis);
	    				try (DataInputStream dis = new DataInputStream(bis)) {
	    					int nbytes;
	    					// Reads up to 2000 bytes per pass, which is up to 1000 little-endian
	    					// 16-bit samples. A shorter read passes on only the samples it read.
	    					byte[] data = new byte[2000];
	    					short[] buffer = new short[1000];

	    					while (-1 != (nbytes = dis.read(data))) {
	    						// After a stop request the file is still read to its end, but nothing
	    						// more is decoded.
	    						if (!stopRequested) {
	    							int nshorts = nbytes/2;
	    							ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(buffer, 0, nshorts);
	    							decoder.process(Arrays.copyOf(buffer, nshorts));
	    						}
	    					}
	    				}

	    				// done processing audio, stop the decoder
	    				decoder.stop();
	    				logger.log(Level.INFO,"Transcribed Audio File - Done");
	    			} 
	    			catch (Exception ex) {
	    				logger.log(Level.INFO,"Error in decoding Audio file: "+file.getAbsolutePath(),ex);
	    			} 
	    			finally {
	    				processThread = null;
	    				stopRequested = false;
	    				listening = false;
	    				if (listener != null) {
	    					listener.onStopListening();
	    				}
	    			}
	    		}
	    	});

	    	processThread.start();
	    } else {
	      logger.log(Level.SEVERE,"Please proide .raw audio file");
	    }	    
  }

  /**
   * Stops the speech processing
   */
  public final void stop() {
    stopProcessing(false, false);
  }

  /**
   * Request a stop, w/ or w/o audio processing cancellation
   * @param cancel true to cancel audio processing
   * @param immediate true to stop audio processing immediately
   */
  public final void stopProcessing(boolean cancel, boolean immediate) {
    // This is a no-op when no processing thread exists. Without immediate it returns at once and
    // the thread stops on its own.
    if (processThread == null)
      return;
    cancelRequested = cancel;
    stopRequested = true;

    // immediate stop
    if (immediate) {
      try {
        if (cancel) {
          // Interrupting only when cancelling wakes a thread waiting in poll(). A plain immediate
          // stop waits in join() for the next buffer or the poll timeout.
          processThread.interrupt();
        }
        processThread.join();
      }
      catch (InterruptedException ex) {
        // do nothing, this is OK!
      } catch (NullPointerException ex) {
        // do nothing, thread is stopped
      }
    }
  }

  /**
   * Used by the client to send audio data
   * Input Data packet
   * @param data 16 bit little-endian samples
   */
  public final void feedAudio(byte[] data) {
    short[] shortData = new short[data.length/2];
    // Bytes are little-endian pairs, and an odd trailing byte is dropped. Only the low byte is
    // masked, so the high byte carries the sign. For example, 0x34, 0x12 gives 0x1234, and 0x00,
    // 0xFF gives -256.
    for (int i = 0; i < data.length / 2; i++) { // 16bit sample size
      int firstbyte = data[2*i] & 0xff;
      int secondbyte = data[2*i+1];
      shortData[i] = (short) (secondbyte << 8 | firstbyte);
    }

    // add data to subscribed processors
    synchronized (audioTask) {
      // The same array instance is added to every subscriber queue. The loop holds the audioTask
      // lock while it iterates the subscribers.
      for (LinkedBlockingQueue<short[]> queue : audioTask.getSubscribers()) {
        queue.add(shortData);
      }
    }
  }
  
  private void decodeChunk(final short[] buffer) {
    final long startChunk = System.currentTimeMillis();
    
    // The grammar is set before every chunk, so a setGrammar call during a run applies from the
    // next chunk.
    decoder.setGrammar(grammar);
    decoder.process(buffer);
    
    final long t0 = System.currentTimeMillis() - startChunk;
    final double chunkDurationMs = 1000.0 * buffer.length / SAMPLE_FREQUENCY;
    // This is processing time divided by audio duration. For example, 1600 samples (100 ms)
    // decoded in 50 ms gives 0.5.
    realtimeFactor = (t0 / chunkDurationMs);

    logger.log(Level.INFO, "Decoding short[] buf: took " + t0
        + "msec, " + (float) realtimeFactor + " x realtime"
        + "\t" + this
        + "\t " + statusText
        + "\t...");
  }

  /**
   * Writes 2 bytes per sample, little-endian, matching the layout feedAudio accepts. Write errors
   * are printed and not propagated.
   */
  private static void writeShorts(FileOutputStream os, short[] buffer) {
    try {
      ByteBuffer bb = ByteBuffer.allocate((buffer.length * 2));
      bb.order(ByteOrder.LITTLE_ENDIAN);
      ShortBuffer sb = bb.asShortBuffer();
      sb.put(buffer);
      os.write(bb.array());
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Names resolve to the second. Without outputFilePrefix the prefix is "TRAN" in TRANS mode and "CCM"
   * otherwise. If reading the mode throws, the result is "".
   */
  final String buildOutputPath() {
    final StringBuilder suffix = new StringBuilder();
    
    String dir = StoragePaths.getAudioDir();
    
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
    suffix.append("_" + sdf.format(new Date()) + ".raw");
    
    if (StringHelper.isEmpty(outputFilePrefix)) {
      try {
        String spearModeName = "CCM";
        Mode spearMode = decoder.getMode();
        if (spearMode == Mode.TRANS) {
        	spearModeName = "TRAN";      
        }
        return dir + File.separator + spearModeName + suffix.toString();
      }
      catch (Exception ex) {
        return "";
      }
    }
    else {
      return dir + File.separator + outputFilePrefix + suffix.toString();
    }
  }

  /**
   * Enables or disables writing the audio to disk
   *
   * @param flag true to enable writing to disk, false to disable
   */
  public final void setSaveAudio(boolean flag) {
    saveAudio = flag;
  }

  /**
   * Sets the prefix of the output file names
   *
   * @param prefix file name prefix
   */
  public final void setOutputFilePrefix(String prefix) {
    outputFilePrefix = prefix;
  }

  /**
   * Enables or disables writing hypotheses to disk
   *
   * @param flag true to enable writing to disk, false to disable
   */
  public final void setSaveHypothesis(boolean flag) {
    saveHypothesis = flag;
  }

  /**
   * Returns true if processor is listening for audio input
   *
   * @return true if listening on audio input
   */
  public final boolean isListening() {
    return listening;
  }

  /**
   * Returns true if processor is initialized, running and available
   *
   * @return true if initialized, running and available
   */
  public final boolean isRunning() {
    return processThread != null;
  }

  /**
   * Sets a callback listener for processor events
   *
   * @param l SpeechProcessListener
   */
  public final void setListener(SpeechProcessListener l) {
    listener = l;
  }

  /**
   * Returns current processing progress
   *
   * @returns value 0 - 100
   */
  public final int getProgress() {
    return progress;
  }

  /**
   * Returns length of unprocessed audio buffer queue
   *
   * @returns size of audio buffer queue
   */
  public final int getQueueSize() {
    return queueSize;
  }
  
  /**
   * Returns estimated number of seconds in audio buffer queue
   *
   * @returns seconds, 0 if no results are available
   */
  public final float getAudioSeconds() {
    int bufsize = queueSize * audioTask.getBlockSize();
    // For example, 10 queued blocks of 1600 samples give 1.0 s.
    return bufsize / ((float) SAMPLE_FREQUENCY);
  }
  
  /**
   * Returns realtime factor 
   *
   * @returns realtime factor, 0.0 if no data is available
   */
  public final double getRealtimeFactor() {
    return realtimeFactor;
  }
  
  /**
   * Returns current processing mode
   *
   * @returns processing mode
   */
  public final ProcessMode getProcessMode() {
    ProcessMode mode = ProcessMode.IDLE;
    if (listening) {
      mode = ProcessMode.LISTENING;
    }
    // Running but not listening means the thread is draining queued audio after a stop.
    if (!listening && isRunning()) {
      mode = ProcessMode.PROCESSING;
    }
    return mode;
  }

  private RecognizerListener createTranscriptionWriter(final FileOutputStream stream) {
    return new RecognizerListener() {
      @Override
      public void onVadResult(TamVadPair hypothesis) {
        // nothing to process
      }

      @Override
      public void onCommitResult(TamTranscriptionPair[] hypothesis) {
        // Pairs are comma-separated and the last one ends the line. An empty array writes nothing.
        // Bytes use the platform default charset.
        if (stream != null) {
          int counter = 0;
          for (TamTranscriptionPair t : hypothesis) {
            StringBuilder sb = new StringBuilder();
            sb.append(t.toString());
            counter++;
            if (counter==hypothesis.length) {
              sb.append("\n");
            } else {
              sb.append(", ");
            }
            final byte[] bytes = sb.toString().getBytes();
            try {
              stream.write(bytes);
            }
            catch (IOException ex) {
              ex.printStackTrace();
            }
          }
        }
      }

      @Override
      public void onIntermediateResult(TamTranscriptionPair[] hypothesis) {
        // nothing to process
      }

      @Override
      public void onError(Throwable error) {
        // nothing to process
      }
    };
  }
  
  private WakeUpListener createWakeUpWriter(final FileOutputStream stream) {
    return new WakeUpListener() {

      @Override
      public void onWakeUpResult(SpearWakeUpResult hypothesis) {
        if (stream != null) {
          final String entry = formatPrefix("(" + hypothesis.getRetval() + ", " + hypothesis.getDeviation() + ")");
          final byte[] bytes = entry.getBytes();
          try {
            stream.write(bytes);
          }
          catch (IOException ex) {
            ex.printStackTrace();
          }
        }
      }
      
        private String formatPrefix(String text) {
            try {
              // A separator is added only when something was already written to this stream. If
              // the position cannot be read, no separator is added.
              boolean first = stream.getChannel().position()==0;
              return first ? text : ", " + text;
            } catch (IOException ex) {}
            return text;
        }
    };
  }

  public final String requireOutputPath() throws NullPointerException {
	  // Throws when no run is active or the path could not be built.
	  if (outputPath.isEmpty())
		  throw new NullPointerException();
	  return outputPath;
  }

  /**
   * Set the grammar to decode with.
   *
   * @param grammar the grammar
   */
  public final void setGrammar(Grammar grammar) {
    this.grammar = grammar;
    // While running, decodeChunk applies the stored grammar instead.
    if (!isRunning()) {
      decoder.setGrammar(grammar);
    }
  }
  
  public final void requestReset() {
    // Atomic, because it is set from callers and consumed by the processing thread.
    resetRequested.set(true);
  }

  public final String getOutputPath() {
	  return outputPath;
  }  
  
}
