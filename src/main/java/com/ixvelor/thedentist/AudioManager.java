/*
 * Singleton gate for game audio: every play, loop and resume first checks the music or sound
 * switch held by Data. It tracks one current music track, and pauseMusic records whether that
 * track was running so resumeMusic restarts only music it paused.
 */
package com.ixvelor.thedentist;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Disposable;

public class AudioManager implements Disposable {
	Music playingMusic;
	Game mainGame;
	boolean isPlaying;

	private AudioManager() {

	}

	private static AudioManager audioManager;

	public static AudioManager getInstance() {
		if (audioManager == null) {
			audioManager = new AudioManager();
		}
		return audioManager;
	}

	public void play(Music music) {

		// Passing the track already held does not restart it. Note that stopMusic does nothing
		// while music is switched off, so the old track is not stopped then.
		if (playingMusic != music) {
			stopMusic();
			playingMusic = music;
		}

		if (Data.getInstance().isMusicOn()) {
			try {
				if (playingMusic!=null){
					if (!playingMusic.isPlaying()) {
						playingMusic.play();
					}
				}
			} catch (Exception e) {

			}
		}
	}

	public void play(Sound sound) {
		if (Data.getInstance().isSoundOn()) {
			sound.play();
		}
	}

	public void loop(Sound sound) {
		if (Data.getInstance().isSoundOn()) {
			sound.loop();
		}
	}

	public void stopMusic() {
		if (playingMusic != null&&Data.getInstance().isMusicOn()) {
			try {
				playingMusic.stop();
			} catch (Exception e) {

			}
		}
	}

	public void stopSound(Sound sound) {
		sound.stop();
	}

	public void pauseMusic() {
		Music music=playingMusic;
		try {
			if (music != null) {
				if (playingMusic.isPlaying()) {
					// Remembered so resumeMusic restarts only a track that was running here.
					isPlaying = true;
					playingMusic.pause();
				} else {
					isPlaying = false;
				}
			}
		} catch (Exception e) {
		}
	}

	public void resumeMusic() {
		if (Data.getInstance().isMusicOn()) {
			try {
				if (playingMusic != null) {
					if (!playingMusic.isPlaying() && isPlaying == true) {
						playingMusic.play();
					}
				}
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void dispose() {
		playingMusic = null;
		// Clearing the static reference makes the next getInstance build a fresh manager.
		audioManager = null;
	}
}
