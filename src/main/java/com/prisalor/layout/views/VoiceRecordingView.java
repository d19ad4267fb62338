/*
 * Records a voice message from the microphone into a 3GP file in the app's external files
 * directory, plays it back, and hands the file to a send intent addressed to the e-mail from the
 * tab's data. The record button toggles on whether a recorder exists: one click starts a recording
 * and the next click stops it. Only a completed stop sets the recorded flag, and play and send
 * check that flag before they do anything. The tab data is fetched asynchronously on create and
 * fills the description text.
 */
package com.prisalor.layout.views;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.AsyncCallback;
import com.prisalor.layout.R;
import com.prisalor.model.VoiceRecordingItem;
import com.prisalor.utils.JsonParserUtils;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice message to a file, plays it back and e-mails it to the tab's address.
 */
public class VoiceRecordingView extends CommonView {

	/**
	 * Parsed tab data. It stays null until the GET request started in loadData returns, and send
	 * reads the recipient address from it.
	 */
	private VoiceRecordingItem voiceRecording;
	/**
	 * Every recording uses this one fixed path, so a new recording overwrites the previous one,
	 * and play and send always use the latest file.
	 */
	private File recordingFile;
	/**
	 * Non-null exactly while a recording is running; the record button's click handler reads it to
	 * choose between start and stop.
	 */
	private MediaRecorder recorder;
	/**
	 * Kept so that the previous player can be released before a new playback starts.
	 */
	private MediaPlayer player;
	// Play and Send do nothing until a recording has been made and stopped.
	private boolean recorded = false;
	private Button recordButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		recordingFile = new File(getExternalFilesDir(null), "voice_recording.3gp");
		recordButton = (Button) findViewById(R.id.record_button);
		Button playButton = (Button) findViewById(R.id.play_button);
		Button sendButton = (Button) findViewById(R.id.send_email_button);
		setButtonStyle(recordButton);
		setButtonStyle(playButton);
		setButtonStyle(sendButton);

		recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (recorder == null) {
					startRecording();
				} else {
					stopRecording();
				}
			}
		});
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (recorded) {
					play();
				}
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (recorded) {
					send();
				}
			}
		});

		loadData();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.voice_recording_layout;
	}

	private void loadData() {
		AsyncCallback<String> callback = new AsyncCallback<String>() {
			@Override
			public void onResult(String result) {
				voiceRecording = JsonParserUtils.parseVoiceRecording(result);
				((TextView) findViewById(R.id.voice_recording_description)).setText(voiceRecording.getDescription());
				stopProgressBar();
			}
		};

		showProgressBar();
		String tabId = getIntent().getStringExtra("TAB_SPECIAL_ID");
		AppHttpUtils.executeGetRequest(String.format(TAB_URL_FORMAT, VOICE_RECORDING, cacher().getAppCode(), tabId), callback);
	}

	private void startRecording() {
		recorder = new MediaRecorder();
		// Source, output format, encoder and output file are set in the order MediaRecorder
		// requires before prepare can succeed.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(recordingFile.getPath());
		try {
			recorder.prepare();
		} catch (IOException e) {
			Log.e("VoiceRecordingView", "Recording cannot start", e);
			// On a failed prepare the recorder is released and set to null, so the next click
			// tries to start again instead of calling stop on a recorder that never started.
			recorder.release();
			recorder = null;
			return;
		}
		recorder.start();
		// The label switches to stop only after start has run, so a failed prepare leaves the
		// button reading record.
		recordButton.setText(R.string.stop);
	}

	private void stopRecording() {
		recorder.stop();
		recorder.release();
		recorder = null;
		// Marks the file as complete, which lets the play and send buttons act.
		recorded = true;
		recordButton.setText(R.string.record);
	}

	private void play() {
		// Releasing the earlier player also ends its playback, so each click plays the recording
		// from the beginning.
		if (player != null) {
			player.release();
		}
		player = new MediaPlayer();
		try {
			player.setDataSource(recordingFile.getPath());
			player.prepare();
			player.start();
		} catch (IOException e) {
			Log.e("VoiceRecordingView", "Recording cannot be played", e);
		}
	}

	private void send() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The recording is attached as a 3GPP audio stream and the tab's address is the only
		// recipient; which app handles the send is left to the system.
		intent.setType("audio/3gpp");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] {voiceRecording.getEmail()});
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(recordingFile));
		startActivity(intent);
	}
}
