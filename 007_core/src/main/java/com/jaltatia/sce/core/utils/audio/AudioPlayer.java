/*
 * Plays audio from a URL through a Java Sound source data line, streaming it in 10 KB chunks, and
 * reports STARTED, FINISHED or ERROR events to registered listeners. play runs playback on a new
 * thread, playWait blocks the caller, and run plays the URL last given to play. The listener list
 * is guarded by the instance lock.
 */
package com.jaltatia.sce.core.utils.audio;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

public class AudioPlayer implements Runnable  {

	private static final int BUFFER_SIZE = 10240; // 10k
	
	private ArrayList<IAudioListener> listeners;

	private URL audioUrl = null;
	
	public AudioPlayer() {
		listeners = new ArrayList<IAudioListener>();
	}

	public void addAudioListener(IAudioListener listener) {
		synchronized(this) {
			listeners.add(listener);
		}
	}

	public void removeAudioListener(IAudioListener listener) {
		synchronized(this) {
			listeners.remove(listener);
		}
	}

	private void postEvent(AudioEvent event) {
		ArrayList<IAudioListener> list;
		synchronized(this) {
			// Copying the list under the lock lets listeners be called without holding it, and
			// lets a listener add or remove listeners during its callback without breaking the
			// loop.
			list = new ArrayList<IAudioListener>(listeners);
		}
		for (IAudioListener listener : list) {
			listener.audioEvent(event);
		}
	}
	
	private void doPlay(URL url) {
		SourceDataLine line = null;
		AudioInputStream audioInputStream = null;
		try {
			audioInputStream = AudioSystem.getAudioInputStream(url.openStream());
			AudioFormat audioFormat = audioInputStream.getFormat();
			DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat);
			line = (SourceDataLine) AudioSystem.getLine(info);
			line.open(audioFormat);
			line.start();

			postEvent( new AudioEvent(AudioEvent.AuddioEventType.STARTED, null));
			
			int bytesRead = 0;
			byte[] data = new byte[BUFFER_SIZE];
			while (bytesRead != -1) {
				// read returns -1 at end of stream, which ends the loop; a zero-byte read writes
				// nothing and reads again.
				bytesRead = audioInputStream.read(data, 0, data.length);
				if (bytesRead >= 0) {
					line.write(data, 0, bytesRead);
				}
			}

			// drain blocks until the queued bytes have been played, so FINISHED is posted only
			// after the audible output ends.
			line.drain();
			postEvent( new AudioEvent(AudioEvent.AuddioEventType.FINISHED, null));
			// On the success path both the line and the input stream are closed.
			line.close();
			try {
				audioInputStream.close();
			} catch (IOException e1) {
				// ignore
			}

		} catch (Exception e) {
			postEvent( new AudioEvent(AudioEvent.AuddioEventType.ERROR, e));
			if (line != null) {
				line.close();
			}
			if (audioInputStream != null) {
				try {
					audioInputStream.close();
				} catch (IOException e1) {
					// ignore
				}
			}
		}
			
	}
	
	public void run() {
		doPlay(audioUrl);
	}

	public void play(final URL url) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				doPlay(url);
			}
		});
		audioUrl = url;
		t.start();
	}


	/**
	 * Listeners are notified on the calling thread.
	 */
	public void playWait(URL url) {
			doPlay(url);
	}
	
}
