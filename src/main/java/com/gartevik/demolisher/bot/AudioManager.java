/*
 * Plays the game's music, voice-over clips and sound effects from the project manager's assets,
 * gated by the music and sound switches in game data. Music cycles through a fixed list of three
 * tracks, and each track chains the next from its completion listener. Only one voice clip is held
 * at a time, in currentVox, and its start and stop are announced over the message dispatcher.
 * Registering in the constructor lets onMessage react to the messages listed by getMessages.
 */
package com.gartevik.demolisher.bot;

import com.badlogic.ashley.core.Entity;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.components.TimerComponent;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;

public class AudioManager implements MessageObserver {
	
	private final MainGame game;
	/**
	 * Name of the last track requested while music was on; the empty string means none yet, which
	 * the music toggle, pause and resume check before using it.
	 */
	String lastMusic = "";
	/**
	 * Voice clip now playing, or null when none; playVox sets it, and stopVox or the clip's
	 * completion listener clears it.
	 */
	com.badlogic.gdx.audio.Music currentVox;

	String[] musicTracks = {"dt_game_music","dt_game_music_active","dt_game_music_nuclear"};
	/**
	 * Index into musicTracks of the next track to play; it wraps from 2 back to 0.
	 */
	int trackIndex = 0;

	public AudioManager(MainGame game) {
		this.game = game;
		MessageDispatcher.register(this);

		// From level 7 on, the first track started is the third one, after which the cycle
		// continues from index 0.
		if(game.gameData.getCurrentLevel()>=7){
			trackIndex = 2;
		}
	}

	public com.badlogic.gdx.audio.Music playMusic(String name, boolean loop) {
		if (!game.gameData.isMusicOn()) return null;
		
		lastMusic = name;
		com.badlogic.gdx.audio.Music music = game.projectManager.getMusic(lastMusic);
		if (music != null) {
			music.setLooping(loop);
			music.play();
		}
		
		return music;
	}
	
	public com.badlogic.gdx.audio.Music playVox(String name) {
		// Stopping the previous clip sends its stop message first, so listeners see the stop
		// before the new start.
		if (currentVox != null) stopVox();

		MessageDispatcher.dispatch("VOX_PLAYBACK_STARTED",name);

		currentVox = game.projectManager.getVox(name);
		
		// With sound off the clip still plays at volume 0, so its completion listener and stop
		// message still fire.
		float vol = (game.gameData.isSoundOn()) ? 1f : 0;
		currentVox.setVolume(vol);
		
		currentVox.play();
		currentVox.setOnCompletionListener(new com.badlogic.gdx.audio.Music.OnCompletionListener() {
			@Override
			public void onCompletion(com.badlogic.gdx.audio.Music music) {
				currentVox = null;
				MessageDispatcher.sendEmpty("VOX_PLAYBACK_STOPPED");
			}
		});
		return currentVox;
	}

	public void stopVox() {
		if (currentVox != null) {
			currentVox.stop();
			MessageDispatcher.sendEmpty("VOX_PLAYBACK_STOPPED");
			currentVox = null;
		}
	}

	public long playSound(String name, float pitchOffset) {
		return playSound(name, pitchOffset, 0f, false);
	}
	
	public long playSound(String name, float x, float y) {
		return playSound(name, x, y, false);
	}
	
	public Entity getSoundEntity(long entityId) {
		return game.sceneLoader.getSystem(EventTimelineSystem.class).findById(entityId);
	}

	/**
	 * Besides playing the sound, this adds a scene entity whose TimerComponent holds the sound,
	 * its name and the returned instance id, which EventTimelineSystem can later look up.
	 */
	public long playSound(String name, float x, float y, boolean loop) {
		if (!game.gameData.isSoundOn()) {
			// This returns 0 when sound is disabled, while playSound(String, float, boolean) returns -1 in that
			// case.
			return 0L;
		} 
		if (getSound(name) == null) return 0L;

		Entity soundEntity = game.sceneLoader.createEntity();
		
		TimerComponent emitterC = game.sceneLoader.createComponent(TimerComponent.class);
		emitterC.event = getSound(name);
		emitterC.name = name;

		// Pitch is drawn between 1 - y/2 and 1 + y; with y = 0.4, as the block-destroyed sound
		// uses, that is 0.8 to 1.4.
		float pitch = com.badlogic.gdx.math.MathUtils.random(1f - (y / 2f), 1f + (y / 1f));

		if(loop)
			emitterC.startTime = emitterC.event.loop(1f,pitch,0f);
		else
			emitterC.startTime = emitterC.event.play(1f,pitch,0f);

		// The x argument is stored as the timer's time.
		emitterC.time = x;

		emitterC.duration = 1f;
		emitterC.interval = 10f;
		emitterC.repeating = loop;
		soundEntity.add(emitterC);
		game.sceneLoader.addEntity(soundEntity);

		return emitterC.startTime;
	}
	
	public long playSound(String name) {
		// A pitch offset of 0 makes the random range 1 to 1, so the pitch is exactly 1.
		return playSound(name, 0f, false);
	}
	
	public long playSound(String name, float pitchOffset, boolean loop) {
		if (!game.gameData.isSoundOn()) {
			return -1;
		} 
		com.badlogic.gdx.audio.Sound sound = getSound(name);
		
		if (sound == null) return 0L;
		
		float pitch = com.badlogic.gdx.math.MathUtils.random(1f - (pitchOffset / 2f), 1f + (pitchOffset / 1f));

		long startTime;

		if(loop)
			startTime = sound.loop(1f,pitch,0f);
		else
			startTime = sound.play(1f,pitch,0f);


		return startTime;
	}

	/**
	 * Cancellation goes to EventTimelineSystem by name and the id returned when the sound started;
	 * a name with no loaded sound does nothing.
	 */
	public void stopSound(String name, long startTime) {
		if (getSound(name) != null) {
			game.sceneLoader.getSystem(EventTimelineSystem.class)
				.cancelEvent(name, startTime);
		}
	}
	
	public com.badlogic.gdx.audio.Sound getSound(String name) {
		return game.projectManager.getSound(name);
	}
	
	public void stopMusic(String name) {
		if (game.projectManager.getMusic(name) != null) {
			game.projectManager.getMusic(name).stop();
		}
	}

	@Override
	public String[] getMessages() {
		return new String[] {
				"BLOCK_HIT",
				"MULTIPLAYER_BLOCK_HIT",
				"GAME_STARTED",
				"ZONE_CLEARED",
				"BLOCK_DESTROYED",
				"MUSIC_TOGGLED",
				"SOUND_TOGGLED",
				"QUEST_COMPLETE"
		};
	}

	@Override
	public void onMessage(String message, Object data) {
		if(message.equals("GAME_STARTED")){
			playNextMusic();
		}else if(message.equals("ZONE_CLEARED") || message.equals("BLOCK_HIT") || message.equals("MULTIPLAYER_BLOCK_HIT")){
			// nothing to do for these messages
		} else if(message.equals("BLOCK_DESTROYED")){
			// Uses the (name, x, y) overload, so the camera's Y becomes the timer time and 0.4 the
			// pitch offset.
			playSound("Pickaxe1",game.cameraController.getY(),0.4f);
		} else if(message.equals("MUSIC_TOGGLED")){
			// Turning music back on starts the next track in the cycle instead of resuming the
			// last one.
			if(game.gameData.isMusicOn()){
				playNextMusic();
			}else{
				if(!lastMusic.equals("")) stopMusic(lastMusic);
			}
		}else if(message.equals("SOUND_TOGGLED")){
			if (game.gameData.isSoundOn()) {
				if(currentVox!=null) currentVox.setVolume(1f);
			} else {
				if(currentVox!=null) currentVox.setVolume(0f);
				game.sceneLoader.getSystem(EventTimelineSystem.class).removeAll();
			}
		}else if(message.equals("QUEST_COMPLETE")){
			if(game.gameData.isSoundOn()) playSound("anvil");
		}
	}
	
	/**
	 * The index advances before playing, so index 2 plays the third track and resets to 0. Tracks
	 * are not looped, which is what lets the completion listener chain the next one.
	 */
	private void playNextMusic() {
		if (game.gameData.isMusicOn()) {
			String name = musicTracks[trackIndex];
			trackIndex ++;
			if (trackIndex > musicTracks.length - 1) trackIndex = 0;
			com.badlogic.gdx.audio.Music music = playMusic(name, false);
			if (music != null) {
				music.setOnCompletionListener(new com.badlogic.gdx.audio.Music.OnCompletionListener() {
					@Override
					public void onCompletion(com.badlogic.gdx.audio.Music music) {
						playNextMusic();
					}
				});
			}
		}
	}

	@Override
	public MessageMode[] getModes() {
		return null;
	}

	public void pauseAudio() {
		if(game.gameData.isMusicOn() && lastMusic !=null &&game.projectManager.getMusic(lastMusic)!=null &&  !lastMusic.equals("")) game.projectManager.getMusic(lastMusic).pause();
		if(game.gameData.isSoundOn() && currentVox !=null ) currentVox.pause();
	}

	public void resumeAudio() {
		// A voice clip paused while sound was on stays paused if sound has since been turned off.
		if(game.gameData.isMusicOn()&&lastMusic !=null && game.projectManager.getMusic(lastMusic)!=null && !lastMusic.equals("")) game.projectManager.getMusic(lastMusic).play();
		if(game.gameData.isSoundOn() && currentVox !=null ) currentVox.play();
	}
}
