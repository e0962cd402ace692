/*
 * Plays a sound file from a fixed directory with a new MediaPlayer for each call, so several
 * sounds can play at once. The shared completion listener releases each player when its sound
 * ends. If setup throws, the player is released at once.
 */
package com.mimebex.drivingtest2.sound;

import android.media.MediaPlayer;

import java.io.IOException;

public class SoundMedia {

	private static SoundMedia soundmedia_instance;
	
	public static SoundMedia getInstance()
	{
		if(soundmedia_instance == null)
			soundmedia_instance = new SoundMedia();
		
		return soundmedia_instance;
	}
	
	// Each player is released once its sound ends.
	private MediaPlayer.OnCompletionListener onListener = new MediaPlayer.OnCompletionListener()
	{
		@Override
		public void onCompletion(MediaPlayer mp)
		{
			mp.release();
		}
	};
	
	public void Play(String Path)
	{
		MediaPlayer m_player;
		
		m_player = new MediaPlayer();
		String fullPath = "/sdcard/drivingTest2/wav/kor/";
		
		try
		{
			m_player.setDataSource(fullPath+Path);
			m_player.setVolume(1.0f, 1.0f);
			m_player.setLooping(false);
			m_player.setOnCompletionListener(onListener);
			// prepare blocks until the file is ready, so the calling thread waits here.
			m_player.prepare();
			m_player.start();

		} 
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
			m_player.release();
		}
		catch (IllegalStateException e)
		{	
			e.printStackTrace();
			m_player.release();
		} catch (IOException e)
		{
			e.printStackTrace();
			m_player.release();
		}
	}
}
