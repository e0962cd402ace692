package com.mimebex.drivingtest2.sound;

import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;

import com.mimebex.drivingtest2.DashBoard;
import com.mimebex.drivingtest2.GlobalValues;
import com.mimebex.drivingtest2.core.JwmCore;

import java.io.IOException;
import java.util.ArrayList;

// Plays queued sound files one after another
public class SoundMediaManager
{
	private static SoundMediaManager s_instance; 
	private ArrayList<String> arSoundList;
	private Handler mHandler;
	private MediaPlayer m_player;
		
	public static SoundMediaManager getInstance()
	{
		if(s_instance == null)
			s_instance = new SoundMediaManager();
		
		return s_instance;
	}
	
	public SoundMediaManager()
	{
		
	}
	
	/**
	 * Must run before Play, because the list is null until then. Calling it again drops the queue
	 * and releases the old player. Init, Play and the completion listener hold the manager, so the road
	 * control thread and the main thread change the queue and the player one at a time.
	 */
	public synchronized void Init(Handler _handler)
	{
		if(m_player != null) m_player.release();
		mHandler = null;
		arSoundList = null;
		m_player = null;
		
		mHandler = _handler;
		arSoundList = new ArrayList<String>();
		m_player = new MediaPlayer();
		m_player.setOnCompletionListener(onListener);
		m_player.setVolume(1.0f, 1.0f);
		m_player.setLooping(false);
	}
	
	private void PlayHead()
	{
		// HANDLE_MSG_SOUND_END tells the handler there is nothing left to play.
		if(arSoundList.isEmpty()){
			if(mHandler != null){
				mHandler.sendEmptyMessage(DashBoard.HANDLE_MSG_SOUND_END);
			}
			return;
		}
		// The folder is chosen from KindSound on every play. Any value other than "ENG" or "CHN"
		// uses kor.
		String fullPath = Environment.getExternalStorageDirectory().getPath();
		if(GlobalValues.getInstance().KindSound.equals("ENG")){
			fullPath += "/drivingTest2/wav/eng/";
		}else if(GlobalValues.getInstance().KindSound.equals("CHN")){
			fullPath += "/drivingTest2/wav/chn/";
		}else{
			fullPath += "/drivingTest2/wav/kor/";
		}		
		try
		{
			// The head of the list is the sound playing, and it stays there until completion (or a
			// failure below) removes it.
			m_player.setDataSource(fullPath + arSoundList.get(0));	
			m_player.prepare();
			m_player.start();
		} 
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
			JwmCore.getInstance().WriteSystemFile("SYSTEM,midea IllegalArgumentException");
	        // A failed file leaves the queue and the next one plays; HANDLE_MSG_SOUND_END follows the last.
	        m_player.reset();
	        arSoundList.remove(0);
	        PlayHead();
		}
		catch (IllegalStateException e)
		{	
			e.printStackTrace();
			JwmCore.getInstance().WriteSystemFile("SYSTEM,midea IllegalStateException");
	        m_player.reset();
	        arSoundList.remove(0);
	        PlayHead();
		} catch (IOException e)
		{
			e.printStackTrace();
			JwmCore.getInstance().WriteSystemFile("SYSTEM,midea IOException");
            m_player.reset();
            arSoundList.remove(0);
            PlayHead();
		}
	}
	
	public synchronized void Play(String Path)
	{
		// A non-empty list means a sound is playing, so the new path just waits. Only an empty
		// list starts playback.
		if(!arSoundList.isEmpty()){
			arSoundList.add(Path);
		}else{
			arSoundList.add(Path);
			PlayHead();
		}				
	}
	
	public MediaPlayer.OnCompletionListener onListener = new MediaPlayer.OnCompletionListener()
	{			
		@Override
		public void onCompletion(MediaPlayer mp)
		{
			synchronized(SoundMediaManager.this){
				// reset returns the player to idle so setDataSource can be called for the next file.
				m_player.reset();
				try{
					arSoundList.remove(0);
				}catch(Exception e){}
				PlayHead();
			}
		}
	};
		
}
