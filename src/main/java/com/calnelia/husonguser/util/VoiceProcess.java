/*
 * Records microphone audio into AMR-NB files in a voice folder, plays a local or remote voice
 * path, and computes an AMR file's length from its frames. There is only one recorder and one
 * player at a time. A new recording stops the old one, and play stops the current clip first, so
 * tapping the playing item again turns it off. While a clip plays, an animation takes the place of
 * the given ImageView's image or background, and stopPlay puts the saved drawable back and resets
 * the play fields.
 */
package com.calnelia.husonguser.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.widget.ImageView;

import com.calnelia.husonguser.R;

/**
 * 录音（AMR）与语音播放
 */
public class VoiceProcess {

	private static final String TAG = "VoiceProcess";
	/** 录音文件目录 */
	private static final String VOICE_DIR = Environment.getExternalStorageDirectory() + "/HuSongUser/voice/";
	/** AMR-NB 各帧类型的帧长（含帧头） */
	private static final int[] AMR_FRAME_SIZE = { 13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1 };

	private Context mContext;
	private MediaRecorder recorder;
	private File voiceFile;

	private MediaPlayer player;
	private String playPath;
	private int playPosition = -1;
	private ImageView animImg;
	private Drawable oldDrawable;
	/**
	 * Records whether the animation went into the src slot or the background, so stopAnim stops
	 * and restores that same slot.
	 */
	private boolean animOnSrc;

	public VoiceProcess(Context context) {
		mContext = context;
	}

	public void startRecordVoice(String fileName) {
		// Any recording in progress is stopped and released first, so at most one MediaRecorder
		// exists.
		stopRecordVoice();
		File dir = new File(VOICE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		voiceFile = new File(dir, fileName);
		try {
			recorder = new MediaRecorder();
			// MediaRecorder needs this order: source, output format, encoder, output file,
			// prepare, start. If any step fails, the recorder is released, but voiceFile still
			// names the intended path.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(voiceFile.getPath());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			LogUtil.e(TAG, "startRecordVoice", e);
			releaseRecorder();
		}
	}

	public void stopRecordVoice() {
		if (recorder != null) {
			try {
				// stop() throws when no valid audio was captured, for example right after start.
				// The error is logged and the recorder is released either way.
				recorder.stop();
			} catch (Exception e) {
				LogUtil.e(TAG, "stopRecordVoice", e);
			}
			releaseRecorder();
		}
	}

	private void releaseRecorder() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	public void deleteVoiceFile() {
		if (voiceFile != null && voiceFile.exists()) {
			voiceFile.delete();
		}
	}

	public File getVoiceFile() {
		return voiceFile;
	}

	public void deletePublicModuleVoice(String path) {
		File f = new File(path);
		if (f.exists()) {
			f.delete();
		}
	}

	/** 播放网络或本地语音 */
	public void playRecordVoice(String voicePath, ImageView img, int position) {
		play(voicePath, img, position, R.drawable.speaking_animation);
	}

	/** 播放本地录音 */
	public void playVoice(String path, ImageView img, int position) {
		play(path, img, position, R.drawable.speak_animation);
	}

	private void play(String path, ImageView img, int position, int animRes) {
		if (player != null) {
			// The same path, ImageView and position means a second tap on the playing item, so
			// playback stops and nothing restarts. A null path never matches.
			boolean same = path != null && path.equals(playPath) && img == animImg && position == playPosition;
			stopPlay();
			if (same) {
				return;
			}
		}
		playPath = path;
		playPosition = position;
		// The animation starts before the asynchronous prepare, so it is already showing while a
		// remote file buffers.
		startAnim(img, animRes);
		player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPlay();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				stopPlay();
				// Returning true marks the error as handled, so MediaPlayer does not call
				// onCompletion as well.
				return true;
			}
		});
		try {
			player.setDataSource(path);
			// prepareAsync returns at once and playback begins in onPrepared. A bad path or a
			// failed prepare ends in stopPlay, which also stops the animation.
			player.prepareAsync();
		} catch (Exception e) {
			LogUtil.e(TAG, "play " + path, e);
			stopPlay();
		}
	}

	private void stopPlay() {
		if (player != null) {
			try {
				// stop() can throw in states such as still preparing. The exception is ignored
				// because release follows anyway.
				player.stop();
			} catch (Exception e) {
			}
			player.release();
			player = null;
		}
		stopAnim();
		playPath = null;
		playPosition = -1;
	}

	private void startAnim(ImageView img, int animRes) {
		if (img == null) {
			return;
		}
		animImg = img;
		// A view with an image in src gets the animation there; otherwise it goes into the
		// background. The drawable it replaces is saved for stopAnim.
		animOnSrc = img.getDrawable() != null;
		if (animOnSrc) {
			oldDrawable = img.getDrawable();
			img.setImageResource(animRes);
		} else {
			oldDrawable = img.getBackground();
			img.setBackgroundResource(animRes);
		}
		Drawable d = animOnSrc ? img.getDrawable() : img.getBackground();
		if (d instanceof AnimationDrawable) {
			((AnimationDrawable) d).start();
		}
	}

	private void stopAnim() {
		if (animImg == null) {
			return;
		}
		Drawable d = animOnSrc ? animImg.getDrawable() : animImg.getBackground();
		if (d instanceof AnimationDrawable) {
			((AnimationDrawable) d).stop();
		}
		if (animOnSrc) {
			animImg.setImageDrawable(oldDrawable);
		} else {
			animImg.setBackgroundDrawable(oldDrawable);
		}
		animImg = null;
		oldDrawable = null;
	}

	/** AMR-NB 文件时长（毫秒），每帧20ms */
	public static long getAmrDurationTime(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			byte[] header = new byte[6];
			if (in.read(header) != 6 || !"#!AMR\n".equals(new String(header, "ISO-8859-1"))) {
				throw new IOException("not an AMR-NB file: " + path);
			}
			long frames = 0;
			int b;
			while ((b = in.read()) != -1) {
				int skip = AMR_FRAME_SIZE[(b >> 3) & 0x0F] - 1;
				while (skip > 0) {
					long n = in.skip(skip);
					// skip may move zero bytes before the end of the file. Reading one byte tells
					// the two cases apart, and at the end of the file a partial last frame is not
					// counted.
					if (n <= 0) {
						if (in.read() == -1) {
							return frames * 20;
						}
						n = 1;
					}
					skip -= n;
				}
				frames++;
			}
			return frames * 20;
		} finally {
			in.close();
		}
	}
}
