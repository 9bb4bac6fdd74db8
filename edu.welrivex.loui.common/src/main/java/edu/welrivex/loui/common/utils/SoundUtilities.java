/*
 * Plays alert sounds, either a sampled audio resource through Java Sound or an MP3 through the
 * Audio player. Failures are logged and swallowed, so a caller never learns whether a sound
 * played. A null file name does nothing.
 */
package edu.welrivex.loui.common.utils;

import com.gtranslate.Audio;

import edu.welrivex.loui.common.Activator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

import javazoom.jl.decoder.JavaLayerException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Platform;

/**
 * Utility class for sound related activities.
 *
 */
public class SoundUtilities {

	/** The logger for the {@link SoundUtilities} class */
	private static final Logger logger = 
			Logger.getLogger(SoundUtilities.class);
	
	
	/**
	 * Plays sound from the application path resource
	 * @param soundFile The name of the sound file to be played
	 */
	public static void playAlertSound(String soundFile){
		if (logger.isTraceEnabled()){
			logger.trace("playAlertSound() - start");
		}
		if(soundFile != null) {
			AudioInputStream input;
			try {
				// The file name is resolved to a URL through Activator, so it names a bundled
				// resource rather than a file-system path.
				input = AudioSystem.getAudioInputStream(Activator.getURLFromPath(soundFile));
				AudioFormat format = input.getFormat();
				if (format.getEncoding() != AudioFormat.Encoding.PCM_SIGNED) {
					// Any encoding other than signed PCM is converted by doubling the sample and
					// frame sizes and switching to big-endian; for example, 8-bit mono with 1-byte
					// frames becomes 16-bit with 2-byte frames, while the sample and frame rates
					// are kept.
					format = new AudioFormat(
							AudioFormat.Encoding.PCM_SIGNED,
							format.getSampleRate(),
							format.getSampleSizeInBits()*2,
							format.getChannels(),
							format.getFrameSize()*2,
							format.getFrameRate(),
							true);
					input = AudioSystem.getAudioInputStream(format, input);
				}
				// The buffer size is the frame count times the frame size of the converted format,
				// so 1000 frames of 2 bytes need 2000 bytes.
				DataLine.Info info = new DataLine.Info(Clip.class, input.getFormat(),
						((int)input.getFrameLength()*format.getFrameSize()));
				Clip clip = (Clip) AudioSystem.getLine(info);
				clip.open(input);
				// The method returns right after start, so this listener is what closes the line
				// once playback stops.
				clip.addLineListener(new LineListener() {
					public void update(LineEvent event) {
						if (event.getType() == LineEvent.Type.STOP) {
							event.getLine().close();
						}
					}
				});
				// Clip.start does not block, so playback continues after the method returns.
				clip.start();
			} catch (MalformedURLException e) {
				logger.error("playAlertSound()", e);
				e.printStackTrace();
			} catch (IOException e) {
				logger.error("playAlertSound()", e);
				e.printStackTrace();
			} catch (LineUnavailableException e) {
				logger.error("playAlertSound()", e);
				e.printStackTrace();
			} catch (UnsupportedAudioFileException e) {
				logger.error("playAlertSound()", e);
				e.printStackTrace();
			}
		}
		if (logger.isTraceEnabled()){
			logger.trace("playAlertSound() - end");
		}
	}
	
	/**
	 * Plays the MP3 sound from the given MP3 sound file
	 * @param soundFile The name of the sound file to be played
	 */
	public static void playAlertSoundMP3(String soundFile) {
		if(soundFile != null) {
			Audio audio = Audio.getInstance();
			try {
				// A path under the workspace location is opened as a plain file; any other path is
				// resolved as a bundled resource.
				if(soundFile.startsWith(Platform.getLocation().toString())) {
					InputStream soundStream = new FileInputStream(new File(soundFile));
					audio.play(soundStream);
				} else {
					InputStream soundStream = Activator.getURLFromPath(soundFile).openStream();
					audio.play(soundStream);
				}
			} catch (FileNotFoundException e) {
				logger.error("playAlertSoundMP3(String)", e);
			} catch (JavaLayerException e) {
				logger.error("playAlertSoundMP3(String)", e);
			} catch (IOException e) {
				logger.error("playAlertSoundMP3(String)", e);
			}
			
		}
	}
	
	
}
