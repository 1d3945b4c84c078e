/*
 * Gives spoken navigation prompts by loading every voice clip into one SoundPool and playing them
 * back one at a time. The constructor stores each clip's pool ID in a public int field. Callers
 * put those IDs on soundQueue with addToQueue and call processQueue repeatedly; each call starts
 * the next clip once the estimated length of the one before it, from getSoundLength, has passed.
 * GetContinueSound turns a remaining distance into a distance clip and holds back announcements
 * too close to the last one. The public said* flags and distance fields are shared progress state,
 * and reset() clears them.
 */
package uy.cymerel.entities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.Date;

import uy.cymerel.elgpsdekesman.R;

@SuppressLint("DefaultLocale")
public class Kesman 
{	
	/**
	 * Public per-step flags that nothing in this class reads; reset() sets them all back to false,
	 * and MapHandler calls reset() whenever it redraws the road or moves to the next step.
	 */
	public boolean saidOrientation  = false;
	public boolean saidTurn   		= false;
	public boolean saidKeep 		= false;
	public boolean saidDestination 	= false;
	
	/**
	 * Compared against the choice in GetContinueSound to hold back a repeat; this class itself
	 * only ever sets it to 0.
	 */
	public int  lastMeterSound = 0;
	/**
	 * Distance of the last announcement GetContinueSound let through; 0 means none yet, which
	 * turns off the distance-gap checks.
	 */
	public double lastMetersLeft = 0;	
	
	public boolean saidRoundabout 	= false;
	public boolean saidUTurn 		= false;
	public boolean saidStopped 		= false;	
	public boolean saidSlow 		= false;
	public boolean saidHalf 		= false;
	public boolean saidMore 		= false;	
	public boolean saidFinish 		= false;
		
	private SoundPool soundPool = null;	
	private AudioManager audioManager = null;	
	/**
	 * FIFO of pool sound IDs: addToQueue appends at the tail and processQueue plays and removes
	 * from index 0.
	 */
	public ArrayList<Integer> soundQueue;		
	/**
	 * True from the moment processQueue starts a clip until a later call sees that
	 * currentSoundLength ms have passed since lastPlayedOn.
	 */
	public boolean playing;
	public int currentSoundLength;
	/**
	 * Wall-clock milliseconds from Date.getTime(), kept as a double so the subtraction in
	 * processQueue gives elapsed ms directly.
	 */
	public double lastPlayedOn;	
		
	public Kesman(AudioManager audioManager, Context ctx)
	{		
		// Allows only one stream at a time, so processQueue's timing is what keeps clips from
		// running into each other.
		this.soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);	
		this.audioManager = audioManager;
		this.soundQueue = new ArrayList<Integer>();
		this.playing = false;
		this.currentSoundLength = 0;
		this.lastPlayedOn = 0;			
		this.lastMetersLeft = 0;		
		
		// SoundPool.load works asynchronously and returns the ID at once, so a clip played too
		// soon after construction may not sound yet.
		SIN_INTERNET = soundPool.load(ctx, R.raw.kesman_sin_internet, 1);
		SIN_GPS = soundPool.load(ctx, R.raw.kesman_sin_gps, 1);
		
		SUROESTE = soundPool.load(ctx, R.raw.kesman_suroeste, 1);
		NOROESTE = soundPool.load(ctx, R.raw.kesman_noroeste, 1);
		SURESTE = soundPool.load(ctx, R.raw.kesman_sureste, 1);
		NORESTE = soundPool.load(ctx, R.raw.kesman_noreste, 1);
		SUR = soundPool.load(ctx, R.raw.kesman_sur, 1);
		NORTE = soundPool.load(ctx, R.raw.kesman_norte, 1);
		ESTE = soundPool.load(ctx, R.raw.kesman_este, 1);
		OESTE = soundPool.load(ctx, R.raw.kesman_oeste, 1);
		
		METROS50 = soundPool.load(ctx, R.raw.kesman_50_metros, 1);
		METROS100 = soundPool.load(ctx, R.raw.kesman_100_metros, 1);
		METROS150 = soundPool.load(ctx, R.raw.kesman_150_metros, 1);
		METROS200 = soundPool.load(ctx, R.raw.kesman_200_metros, 1);
		METROS300 = soundPool.load(ctx, R.raw.kesman_300_metros, 1);
		METROS400 = soundPool.load(ctx, R.raw.kesman_400_metros, 1);
		METROS500 = soundPool.load(ctx, R.raw.kesman_500_metros, 1);
		METROS600 = soundPool.load(ctx, R.raw.kesman_600_metros, 1);	
		METROS800 = soundPool.load(ctx, R.raw.kesman_800_metros, 1);	
		METROS1000 = soundPool.load(ctx, R.raw.kesman_1000_metros, 1);	
		METROS1500 = soundPool.load(ctx, R.raw.kesman_1500_metros, 1);	
		METROS2000 = soundPool.load(ctx, R.raw.kesman_2000_metros, 1);	
		METROS3000 = soundPool.load(ctx, R.raw.kesman_3000_metros, 1);	
		METROSMAS = soundPool.load(ctx, R.raw.kesman_mas_metros, 1);	
		
		DESPUES = soundPool.load(ctx, R.raw.kesman_despues, 1);		
		MANTENETE_A_LA_IZQUIERDA = soundPool.load(ctx, R.raw.kesman_mantenete_a_la_izquierda, 1);
		MANTENETE_A_LA_DERECHA = soundPool.load(ctx, R.raw.kesman_mantenete_a_la_derecha, 1);
		DOBLA_A_LA_IZQUIERDA = soundPool.load(ctx, R.raw.kesman_dobla_a_la_izquierda, 1);
		DOBLA_A_LA_DERECHA = soundPool.load(ctx, R.raw.kesman_dobla_a_la_derecha, 1);	
		
		ROTONDA = soundPool.load(ctx, R.raw.kesman_rotonda, 1);
		ROTONDA_PRIMERA = soundPool.load(ctx, R.raw.kesman_rotonda_primera, 1);
		ROTONDA_SEGUNDA = soundPool.load(ctx, R.raw.kesman_rotonda_segunda, 1);
		ROTONDA_TERCERA = soundPool.load(ctx, R.raw.kesman_rotonda_tercera, 1);	
		ROTONDA_CUARTA = soundPool.load(ctx, R.raw.kesman_rotonda_cuarta, 1);	
		ROTONDA_QUINTA = soundPool.load(ctx, R.raw.kesman_rotonda_quinta, 1);		
		
		VUELTA_EN_U = soundPool.load(ctx, R.raw.kesman_vuelta_en_u, 1);
		PARADO = soundPool.load(ctx, R.raw.kesman_parado, 1);
		TRANCADO = soundPool.load(ctx, R.raw.kesman_trancado, 1);
		MITAD = soundPool.load(ctx, R.raw.kesman_mitad, 1);		
		
		RECALCULANDO = soundPool.load(ctx, R.raw.kesman_recalculando, 1);
		DESTINO_A_MANO_DERECHA = soundPool.load(ctx, R.raw.kesman_destino_a_mano_derecha, 1);
		DESTINO_A_MANO_IZQUIERDA = soundPool.load(ctx, R.raw.kesman_destino_a_mano_izquierda, 1);
		DESTINO = soundPool.load(ctx, R.raw.kesman_destino, 1);		
		LLEGASTE = soundPool.load(ctx, R.raw.kesman_llegaste, 1);	
	}	
	
	public void playSound(int sound)
	{	
		// The clip volume is the music stream's current level as a fraction of its maximum, read
		// before setStreamVolume below; for example, stream 9 of max 15 plays both channels at
		// 0.6.
		float stream_volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float max_stream_volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		float left_volume = stream_volume / max_stream_volume;
		float right_volume = stream_volume / max_stream_volume;
		int priority = 1;
		int no_loop = 0;
		float normal_playback_rate = 1f;
		
		// Sets the music stream to index 20 with flags 0, meaning no volume UI is shown, before
		// each clip starts.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 20, 0);
		soundPool.play(sound, left_volume, right_volume, priority, no_loop, normal_playback_rate);			
	}
	
	/** Frees the loaded clips; the app calls it when a new Kesman replaces this one. */
	public void release()
	{
		soundPool.release();
	}
	
	public void addToQueue(int sound)
	{
		soundQueue.add(sound);
	}
	
	/**
	 * Plays at most one clip per call and does nothing when the queue is empty, so it must be
	 * polled. Example: with DESPUES (2000 ms) just started and LLEGASTE queued, each call in the
	 * next 2 s finds timePassed < 2000 and returns; the first call at or after 2 s starts
	 * LLEGASTE.
	 */
	public void processQueue()
	{		
		if (soundQueue.size() > 0)
		{				
			if (this.playing)
			{				
				// Elapsed time is measured from the moment a clip was handed to SoundPool, not
				// from the actual end of its audio.
				double timePassed = new Date().getTime() - this.lastPlayedOn;
				
				if (timePassed >= this.currentSoundLength)				
					this.playing = false;
			}		
			
			if (!this.playing)
			{
				int sound = soundQueue.get(0);
				
				this.playing = true;
				// The length is stored before playing so the next processQueue call knows how long
				// to wait.
				this.currentSoundLength = getSoundLength(sound);						
				this.playSound(sound);
				
				// The head is removed only after it has been started; nothing is dropped while a
				// clip is still waiting its turn.
				soundQueue.remove(0);
				
				lastPlayedOn = new Date().getTime();				
			}				
		}	
	}	
	
	/**
	 * Clears the announcement flags, the distance memory and the playback timing but leaves
	 * soundQueue alone, so clips already queued still play; with playing false, the next
	 * processQueue call starts the head immediately.
	 */
	public void reset()
	{
		saidOrientation = false;
		saidTurn   		= false;
		saidKeep 		= false;
		saidDestination = false;
		
		lastMeterSound = 0;
		lastMetersLeft = 0;	
		
		saidRoundabout 	= false;
		saidUTurn 		= false;
		saidStopped 	= false;	
		saidSlow 		= false;
		saidHalf 		= false;
		saidMore 		= false;	
		saidFinish 		= false;	
		
		playing = false;
		currentSoundLength = 0;
		lastPlayedOn = 0.0;
		lastMetersLeft = 0.0;
	}
	
	// Picks the distance announcement for the given meters, or 0 if nothing should be said
	public int GetContinueSound(double meters)
	{
		int soundToPlay = 0;
		
		// At 50 m or less no distance clip is chosen, and soundToPlay stays 0.
		if (meters > 50)
		{
			// Each band rounds to the nearest spoken distance; for example, 480 m falls in 425–525
			// and picks METROS500, and 1300 m falls in 1250–1750 and picks METROS1500.
			if (meters < 75)
				soundToPlay = METROS50;
			else
			if (meters < 125)
				soundToPlay = METROS100;
			else
			if (meters < 175)
				soundToPlay = METROS150;
			else
			if (meters < 225)
				soundToPlay = METROS200;
			else
			if (meters < 325)
				soundToPlay = METROS300;
			else
			if (meters < 425)
				soundToPlay = METROS400;
			else
			if (meters < 525)
				soundToPlay = METROS500;
			else
			if (meters < 125)
				soundToPlay = METROS100;
			else
			if (meters < 700)
				soundToPlay = METROS600;
			else
			if (meters < 900)
				soundToPlay = METROS800;
			else
			if (meters < 1250)
				soundToPlay = METROS1000;
			else
			if (meters < 1750)
				soundToPlay = METROS1500;
			else
			if (meters < 2500)
				soundToPlay = METROS2000;
			else
			if (meters < 3500)
				soundToPlay = METROS3000;
			else
				soundToPlay = METROSMAS;		
		}
		
		// Suppression checks run in order, and only a sound that passes all of them updates
		// lastMetersLeft. Once lastMetersLeft is nonzero, the final branch holds back any distance
		// within 2000 of it, so taken together a new announcement comes out only when the distance
		// has changed by at least 2000. Example: 480 passes with lastMetersLeft 0 and is stored; a
		// later 300 differs by 180 and returns 0.
		if (soundToPlay == lastMeterSound)
			soundToPlay = 0;
		else
		if (this.lastMetersLeft != 0 && meters < 1000 && (Math.abs(this.lastMetersLeft - meters)) < 500)
			soundToPlay = 0;
		else
		if (this.lastMetersLeft != 0 && meters < 3100 && (Math.abs(this.lastMetersLeft - meters)) < 2000)
			soundToPlay = 0;
		else
		if (this.lastMetersLeft != 0 && (Math.abs(this.lastMetersLeft - meters)) < 2000)
			soundToPlay = 0;
		else
			this.lastMetersLeft = meters;
			
		// 0 means nothing to say, and callers must not queue it.
		return soundToPlay;		
	}	
	
	// Approximate playback length of each sound, in milliseconds
	public int getSoundLength(int sound)
	{
		// IDs are checked in the order below and the first match wins; an ID matching none of the
		// clips falls to the final else and gets 3000 ms, not the initial 4000.
		int result = 4000;
		
		if (sound == SIN_INTERNET || sound == SIN_GPS)
			result = 4000;
		else
		if (sound == SUROESTE)
			result = 2000;
		else
		if (sound == NOROESTE)
			result = 3000;
		else
		if (sound == SURESTE)
			result = 2000;
		else
		if (sound == NORESTE)
			result = 3000;
		else
		if (sound == NORTE)
			result = 2000;
		else
		if (sound == SUR)
			result = 2000;
		else
		if (sound == ESTE)
			result = 3000;
		else
		if (sound == OESTE)
			result = 2000;
		else
		if (sound == METROS50)
			result = 2000;
		else
		if (sound == METROS100)
			result = 1000;
		else
		if (sound == METROS150)
			result = 2000;
		else
		if (sound == METROS200)
			result = 2000;
		else
		if (sound == METROS300)
			result = 2000;
		else
		if (sound == METROS400)
			result = 2000;	
		else
		if (sound == METROS500)
			result = 2000;
		else
		if (sound == METROS600)
			result = 2000;
		else
		if (sound == METROS800)
			result = 2000;
		else
		if (sound == METROS1000)
			result = 1000;
		else
		if (sound == METROS1500)
			result = 2000;
		else
		if (sound == METROS2000)
			result = 1000;
		else
		if (sound == METROS3000)
			result = 2000;
		else
		if (sound == METROSMAS)
			result = 2000;
		else
		if (sound == DESPUES)
			result = 2000;		
		else
		if (sound == MANTENETE_A_LA_DERECHA)
			result = 3000;
		else
		if (sound == MANTENETE_A_LA_IZQUIERDA)
			result = 3000;
		else
		if (sound == DOBLA_A_LA_DERECHA)
			result = 2000;
		else
		if (sound == DOBLA_A_LA_IZQUIERDA)
			result = 2000;
		else
		if (sound == ROTONDA)
			result = 2000;
		else
		if (sound == ROTONDA_PRIMERA)
			result = 3000;
		else
		if (sound == ROTONDA_SEGUNDA)
			result = 3000;
		else
		if (sound == ROTONDA_TERCERA)
			result = 4000;
		else	
		if (sound == ROTONDA_CUARTA)
			result = 3000;
		else	
		if (sound == ROTONDA_QUINTA)
			result = 2000;
		else
		if (sound == VUELTA_EN_U)
			result = 2000;
		else
		if (sound == PARADO)
			result = 4000;
		else
		if (sound == TRANCADO)
			result = 2000;
		else
		if (sound == MITAD)
			result = 2000;
		else
		if (sound == RECALCULANDO || sound == DESTINO_A_MANO_DERECHA || sound == DESTINO_A_MANO_IZQUIERDA)
			result = 4000;
		else
		if (sound == DESTINO)
			result = 2000;
		else
		if (sound == LLEGASTE)
			result = 4000;	
		else
			result = 3000;
		
		// These fixed estimates set the gap processQueue leaves between clips, so a clip longer
		// than its entry gets cut off by the next one.
		return result;
	}	
	
	/**
	 * Pool sound IDs filled in by the constructor; they hold no meaning until then and are passed
	 * back to playSound, getSoundLength and the queue.
	 */
	public int SIN_INTERNET;
	public int SIN_GPS;
	
	public int SUROESTE;
	public int NOROESTE;
	public int SURESTE;
	public int NORESTE;
	public int SUR;
	public int NORTE;
	public int ESTE;
	public int OESTE;
	
	public int METROS50;
	public int METROS100;
	public int METROS150;
	public int METROS200;
	public int METROS300;
	public int METROS400;
	public int METROS500;
	public int METROS600;
	
	public int METROS800;
	public int METROS1000;
	public int METROS1500;
	public int METROS2000;
	public int METROS3000;
	public int METROSMAS;
	
	public int DESPUES;
	public int MANTENETE_A_LA_IZQUIERDA;
	public int MANTENETE_A_LA_DERECHA;
	public int DOBLA_A_LA_IZQUIERDA;
	public int DOBLA_A_LA_DERECHA;	
	
	public int ROTONDA;
	public int ROTONDA_PRIMERA;
	public int ROTONDA_SEGUNDA;
	public int ROTONDA_TERCERA;
	public int ROTONDA_CUARTA;
	public int ROTONDA_QUINTA;
	
	public int VUELTA_EN_U;
	public int PARADO;
	public int TRANCADO;
	public int MITAD;
	
	public int RECALCULANDO;
	public int DESTINO_A_MANO_DERECHA;
	public int DESTINO_A_MANO_IZQUIERDA;
	public int DESTINO;
	
	public int LLEGASTE;
}
