// Stand-in for com.gtranslate.Audio: no online text-to-speech here (getAudio fails with IOException); play() plays MP3 with JLayer.
package com.gtranslate;

import java.io.IOException;
import java.io.InputStream;

import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.player.Player;

/** Plays MP3 streams. Text-to-speech needs a remote service this build does not have. */
public class Audio {

	private static final Audio INSTANCE = new Audio();

	private Audio() {
	}

	public static Audio getInstance() {
		return INSTANCE;
	}

	/** Always throws: there is no speech service to turn {@code text} into MP3. */
	public InputStream getAudio(String text, String languageOutput) throws IOException {
		// The real com.gtranslate Audio fetches this MP3 from Google Translate's speech service.
		// Here text and languageOutput go unused.
		throw new IOException("Text-to-speech is not available: the online speech service is not part of this build");
	}

	/** Decodes the MP3 stream and plays it to the end, then closes it. Blocks while playing. */
	public void play(InputStream sound) throws JavaLayerException {
		Player player = new Player(sound);
		try {
			player.play();
		} finally {
			player.close();
			try {
				sound.close();
			} catch (IOException ignored) {
				// already played; nothing to do
			}
		}
	}
}
