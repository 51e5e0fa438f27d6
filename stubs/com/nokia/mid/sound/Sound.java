/*
 * Stand-in for the Nokia UI API's Sound, which no package registry serves: it hands the WAV
 * bytes on to the MIDP media API. Where the machine has no audio device the failure is caught
 * and the game goes on without sound.
 */
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class Sound {

	private final byte[] data;
	private Player player;

	public Sound(byte[] data, int type) {
		this.data = data;
	}

	public void play(int loops) {
		stop();
		try {
			player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
			player.setLoopCount(loops);
			player.start();
		} catch (Exception e) {
			player = null;
		}
	}

	public void stop() {
		if (player == null)
			return;
		try {
			player.close();
		} catch (Exception e) {
		}
		player = null;
	}
}
