/*
 * Lets the user choose a start and end inside one audio clip, preview that span and return the
 * bounds to the caller. The AudioInfo from the intent's "bundle" extra seeds the range bar and the
 * bottom time labels. Bar releases, the four step buttons and the time-picker dialog all write
 * cropStartTime and cropEndTime, and audioInfo's start and end. Playback runs through
 * PlayerManager: togglePlayback starts it and posts a 100 ms Runnable on handler that moves the
 * cursor and stops or loops at playEndPos, and stopPlayback undoes that. The player is prepared in
 * onResume, reset in onPause and released in onDestroy.
 */
package com.fennotro.audioeditor.audioEditing;

import util.DensityUtil;
import analytics.EventLogger;

import com.fennotro.audioeditor.rangeBar.interfaces.OnRangeSeekbarChangeListener;
import com.fennotro.audioeditor.rangeBar.interfaces.OnRangeSeekbarFinalValueListener;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.ui.PlayerView;
import com.fennotro.audioeditor.AudioInfo;
import com.fennotro.audioeditor.AnimIds;
import com.fennotro.audioeditor.ColorIds;
import com.fennotro.audioeditor.DimenIds;
import com.fennotro.audioeditor.IdRes;
import com.fennotro.audioeditor.LayoutIds;
import com.fennotro.audioeditor.ResourceIds;
import com.fennotro.audioeditor.StringRes;
import com.fennotro.audioeditor.rangeBar.widgets.BubbleThumbRangeSeekbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import tutorial.TutorialBuilder;
import tutorial.TutorialListener;
import tutorial.TutorialViewProvider;

import tutorialstep.TutorialButtonType;
import tutorialstep.TutorialStep;

public class AudioTrimmerActivity extends Activity implements View.OnClickListener, TutorialListener, TutorialViewProvider
{
	private AudioInfo audioInfo;
	private String audioPath;
	private TextView audioNameText;
	private TextView durationText;
	private TextView cancelButton;
	private TextView doneButton;
	private TextView playButton;
	private TextView selectionText;
    private BubbleThumbRangeSeekbar rangeSeekbar;
	private PlayerView playerView;
	private TextView playbackTimeText;
	private TextView leftTimeText;
    private TextView rightTimeText;
	/**
	 * Set true in togglePlayback and false in stopPlayback; togglePlayback reads it to decide
	 * between starting and stopping.
	 */
	private boolean playing = false;
	private PlayerManager player;
	/**
	 * Passed back unchanged in the Done result so the caller knows which item was trimmed.
	 */
	private int audioPos = 0;
	private long playStartPos = 0;
	private boolean resumeFromEnd = false;
	/**
	 * Position in ms at or past which the progress updater stops or loops; it is read on every
	 * tick, so changing it mid-play takes effect at once.
	 */
	private long playEndPos = 0;
	private long cropStartTime;
	private long cropEndTime;
	/**
	 * When only the end thumb moves, playback starts this many ms before the new end, so the user
	 * hears the lead-up to the cut.
	 */
	private long previewOffsetMs = 3000;
	// bottom controller
	TextView startTimeText;  
	TextView endTimeText;
	private ImageView startIncreaseButton;
	private ImageView startDecreaseButton;
	private ImageView endIncreaseButton;
	private ImageView endDecreaseButton;
	private CheckBox loopCheckBox;
	/**
	 * Moved along the bar to mark the playback position, or the left thumb when stopped.
	 */
	View cursor;
	/**
	 * Created on the main thread in onCreate, so the posted progressUpdater runs on the UI thread
	 * and may touch views.
	 */
	private Handler handler;
	private Runnable progressUpdater;
	/**
	 * Amount in ms that each of the four step buttons moves a bound.
	 */
	private long stepMs = 100;
	// The range bar's least span between start and end, in ms; picks and steps keep it too.
	private static final long MIN_GAP_MS = 100;

	// tutorial
	private RelativeLayout rootLayout;
	private RelativeLayout titleLayout;
	private TutorialBuilder tutorial;
	/**
	 * When true, the tutorial is shown, and back or dismiss return it under "show_tutorial".
	 */
	private boolean showTutorial = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
        // A window feature must be requested before setContentView adds content, or the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        int fullScreenFlag = WindowManager.LayoutParams.FLAG_FULLSCREEN;	
        getWindow().setFlags(fullScreenFlag, fullScreenFlag);
		
		setContentView(LayoutIds.activityAudioTrimmer);


		EventLogger.logScreenView(AudioTrimmerActivity.this, "AUDIO_TRIMMER_SCREEN");

		audioNameText = findViewById(IdRes.audioNameText);
		
		cancelButton = findViewById(IdRes.cancelButton);
		doneButton = findViewById(IdRes.doneButton);
		playButton = findViewById(IdRes.playButton);
		durationText = findViewById(IdRes.durationText);
		selectionText = findViewById(IdRes.selectionText);
		playbackTimeText = findViewById(IdRes.playbackTimeText);
		rangeSeekbar = findViewById(IdRes.rangeSeekbar);
		leftTimeText = findViewById(IdRes.leftTimeText);
		rightTimeText = findViewById(IdRes.rightTimeText);
		rootLayout=findViewById(IdRes.rootLayout);
		titleLayout = findViewById(IdRes.titleLayout);
		startTimeText = findViewById(IdRes.startTimeText);
		endTimeText = findViewById(IdRes.endTimeText);
		startIncreaseButton = findViewById(IdRes.startIncreaseButton);
		startDecreaseButton = findViewById(IdRes.startDecreaseButton);
		endIncreaseButton = findViewById(IdRes.endIncreaseButton);
		endDecreaseButton = findViewById(IdRes.endDecreaseButton);
		loopCheckBox = findViewById(IdRes.loopCheckBox);
		cursor=findViewById(IdRes.cursor);

		handler = new Handler();

		// The caller must put a Bundle under "bundle"; args is dereferenced with no null check.
		Bundle args = getIntent().getBundleExtra("bundle");
		audioInfo = args.getParcelable("audioInfo");
		audioPos = args.getInt("audioPos", 0);
		showTutorial=args.getBoolean("isTutorialShowing",false);

		
		// Without a clip nothing below can work, so the screen closes before the player is built.
		if (audioInfo==null)
		{
			finish();
			return;
		}
		

		
		audioPath = audioInfo.getPath();
		// Only constructed here; onResume prepares it with audioPath each time the screen comes to
		// the front.
		player = new PlayerManager(this);
		playerView = new PlayerView(this);
		

		cropStartTime = audioInfo.getCropStartTime();
		cropEndTime = audioInfo.getCropEndTime();

		startTimeText.setText(formatTime(cropStartTime));
		endTimeText.setText(formatTime(cropEndTime));

		durationText.setText(" (" + formatTime(audioInfo.getDuration()) + ")");
		audioNameText.setText(audioInfo.getAudioName());

		// The bar runs from 0 to the clip duration in ms, with thumbs at the saved crop bounds and
		// a 100 ms least span; apply() commits these settings.
		rangeSeekbar.setBarSize(getResources().getDimension(DimenIds.seekbarDimension));
		rangeSeekbar.setRangeMaxValue(audioInfo.getDuration());
		rangeSeekbar.setDataType(1);
		rangeSeekbar.setStepSize(1);
		rangeSeekbar.setMinGap(MIN_GAP_MS);
		rangeSeekbar.setMinStartValue(audioInfo.getCropStartTime());
		rangeSeekbar.setMaxStartValue(audioInfo.getCropEndTime());
		rangeSeekbar.setMaxValue(audioInfo.getDuration());
		rangeSeekbar.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		rangeSeekbar.apply();
		
		// All these views share onClick, which tells them apart by reference.
		cancelButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		
		startIncreaseButton.setOnClickListener(this);
		startDecreaseButton.setOnClickListener(this);
		endIncreaseButton.setOnClickListener(this);
		endDecreaseButton.setOnClickListener(this);
		startTimeText.setOnClickListener(this);
		endTimeText.setOnClickListener(this);
		loopCheckBox.setOnClickListener(this);

		
		// Fires while a thumb is dragged and only refreshes text. For example, 1500 to 4000 shows
		// a selection of "00:00:02.500". The local selectionText string shadows the field, hence
		// the qualified field access below.
		rangeSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener()
		{
			@Override
			public void valueChanged(Number minValue, Number maxValue, RectF leftRect, RectF rightRect) 
			{
				final long min = minValue.longValue();
				final long max = maxValue.longValue();

				String startText = formatTime(min);
				String endText = formatTime(max);
				String selectionText = formatTime(max - min);
				
				leftTimeText.setText(startText);
				rightTimeText.setText(endText);
				startTimeText.setText(startText);
				endTimeText.setText(endText);
				AudioTrimmerActivity.this.selectionText.setText(selectionText);
				EventLogger.logEvent(AudioTrimmerActivity.this, "AUDIO_TRIMMER_THUMB_RANGE", null);

			}

			@Override
			public void updateLeftRightThumbPos(RectF leftRect, RectF rightRect)
			{

				// The left label sits left of the left thumb and below the bar, and flips to the
				// thumb's right if it would start past the left edge. The right label sits right
				// of the right thumb and above the bar. It flips to the thumb's left when it would
				// pass the root width minus half a thumb: with root 1080, label 120 and thumb 40
				// the limit is 940, so a thumb edge at 960 flips it.
				float leftTimeTextXPos = leftRect.left - leftTimeText.getWidth();
				float rightTimeTextXPos = rightRect.right;
				float rightTimeTextYPos = rangeSeekbar.getY() - rightTimeText.getHeight();
				if (rightTimeTextXPos > (rootLayout.getWidth() - rightTimeText.getWidth() - (rightRect.width() / 2)))
					rightTimeTextXPos = rightRect.left - rightTimeText.getWidth();

				float leftTimeTextYPos = rangeSeekbar.getBottom();
				if (leftTimeTextXPos<0)
					leftTimeTextXPos = leftRect.right;
				
				leftTimeText.setX(leftTimeTextXPos);
				leftTimeText.setY(leftTimeTextYPos);

				rightTimeText.setX(rightTimeTextXPos);
				rightTimeText.setY(rightTimeTextYPos);


				// The cursor follows the left thumb while dragging.
				positionCursor(cursor, leftRect.left);
				EventLogger.logEvent(AudioTrimmerActivity.this, "AUDIO_TRIMMER_THUMB_RANGE_RIGHT", null);

			}
		});
		
		
		// Fires on thumb release and moves the crop bounds. If the start changed, with or without
		// the end, playback is set to begin at the new start. If only the end changed, it begins
		// previewOffsetMs before the end.
		rangeSeekbar.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() 
		{
			@Override
			public void finalValue(Number minValue, Number maxValue)
			{
				final long min = minValue.longValue();
				final long max = maxValue.longValue();
				
				String minValueText = formatTime(min);
				String maxValueText = formatTime(max);
				
				leftTimeText.setText(minValueText);
				rightTimeText.setText(maxValueText);
				
				startTimeText.setText(minValueText);
				endTimeText.setText(maxValueText);
				Log.i("finalVale1", "end "+cropEndTime+" max "+max);
				if (cropStartTime!=min && cropEndTime!=max)
				{
					cropStartTime = min;
					cropEndTime = max;
					playStartPos = cropStartTime;
					playEndPos = cropEndTime;
					player.seekTo(playStartPos);
				}
				else if (cropStartTime!=min)
				{

					cropStartTime = min;
					cropEndTime = max;
					playStartPos = cropStartTime;
					playEndPos = cropEndTime;
					player.seekTo(playStartPos);
				}
				else if(cropEndTime!=max)
				{

					cropStartTime = min;
					cropEndTime = max;
					// Worked case: crop 2000–10000 and the end dropped to 8000 gives a start of
					// 5000. With the end at 4000 it gives 1000, which is raised to the crop start,
					// 2000.
					playStartPos = cropEndTime - previewOffsetMs;
					if (playStartPos < 0)
						playStartPos = 0;
					
					if (playStartPos<cropStartTime)
						playStartPos = cropStartTime;
					
					playEndPos = cropEndTime;
					resumeFromEnd = true;
					player.seekTo(playStartPos);

					Log.i("finalVale2", "end "+cropEndTime+" min "+min+" max "+playStartPos);

					// The usable track is the bar width minus padding on both sides. With width
					// 1000, padding 50, duration 60000 and position 30000, that is 50 + 900 × 0.5
					// = 500, minus half the cursor width.
					float newX = (rangeSeekbar.getBarPadding()-cursor.getWidth()/2)+((rangeSeekbar.getWidth()-(rangeSeekbar.getBarPadding()*2))/(float) audioInfo.getDuration())*player.getPosition();
					Log.i("finalVale3","newX "+newX);
					cursor.setX(newX);
				}

				// Only starts playback here, because togglePlayback would stop a running one. A
				// running one keeps going from the new seek point, with the new end already in
				// playEndPos.
				if (!playing)
				{
					
					playButton.setBackgroundResource(ResourceIds.pauseBackground);
					togglePlayback(audioPath, playStartPos, cropEndTime);
					EventLogger.logEvent(AudioTrimmerActivity.this, "AUDIO_TRIMMER_PLAY_AUDIO", null);

				}
				
				// Keeps the shared AudioInfo in step with the bar.
				audioInfo.setStartTime(cropStartTime);
				audioInfo.setEndTime(cropEndTime);

			}
		});

		setupTutorial();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		releaseResources();
	}

	/**
	 * Releases the player and removes everything posted to handler, so no updater tick runs
	 * against a released player. Any failure, such as a null player when onCreate finished early,
	 * is caught and printed.
	 */
	public void releaseResources()
	{
		try
		{
			audioInfo = null;
			
			player.release();
			player = null;
			handler.removeCallbacks(progressUpdater);
			handler.removeCallbacksAndMessages(null);
			handler = null;
			// These calls only ask the runtime to finalize and collect; they do not force it.
			System.runFinalization();
			Runtime.getRuntime().gc();
			System.gc();

		}
		catch ( Exception | Error e )
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		player.prepare(this, playerView, audioPath);
		// Posted so that it runs after layout, when widths are measured. If name plus duration
		// would exceed the title width minus 10 dp, the name is narrowed. For example, with a 400
		// px title and 30 px for 10 dp, maxWidth is 370. A 300 px name and a 100 px duration reach
		// 400, so the name becomes 370 − 100 = 270 px.
		audioNameText.post(new Runnable() {
			public void run() {
				int maxWidth = titleLayout.getWidth() - DensityUtil.dpToPx(AudioTrimmerActivity.this, 10);
				if(audioNameText.getWidth() + durationText.getWidth() >= maxWidth) {
					float audioNameViewWidth = maxWidth - durationText.getWidth();
					audioNameText.setWidth((int) audioNameViewWidth);
				}
			}
		});
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Pairs with prepare in onResume: reset keeps the position for the next prepare.
		if (playing)
			stopPlayback();
		// Runs even when nothing is playing, so every onResume prepare is matched by a reset.
		player.reset();
	}

	@Override
	public void onBackPressed() 
	{
		// A result is set only while the tutorial is active; otherwise the caller gets the default
		// RESULT_CANCELED and no bounds.
		if(showTutorial)
		{
			Intent returnIntent = new Intent();
			returnIntent.putExtra("show_tutorial",showTutorial );
			setResult(Activity.RESULT_OK, returnIntent);
		}


		finish();
		// Must follow finish() to replace the default exit animation.
		overridePendingTransition(AnimIds.closeEnter, AnimIds.closeExit);
	}
	
	@Override
	public void onClick(View v) 
	{		
		// Cancel finishes without setting a result, so the caller receives no new bounds.
		if (v==cancelButton)
		{
			if (playing)
				stopPlayback();
			
			finish();
			overridePendingTransition(AnimIds.closeEnter, AnimIds.closeExit);
			EventLogger.logEvent(AudioTrimmerActivity.this, "AUDIO_TRIMMER_AUDIO_CANCEL", null);

		}
		else if (v==playButton)
		{
			// The icon is flipped before toggling, because togglePlayback stops a running preview
			// and starts one otherwise.
			if (!playing)
			{
				playButton.setBackgroundResource(ResourceIds.pauseBackground);
			}
			else
			{
				playButton.setBackgroundResource(ResourceIds.playBackground);
			}
			// Bounds come from the bar's current selection, which the final-value listener and
			// updateTrimRange keep in step with the crop fields.
			long startPos = rangeSeekbar.getSelectedMinValue().longValue();
			long endPos;

			if (startPos == rangeSeekbar.getSelectedMaxValue().longValue())
			{
				startPos = rangeSeekbar.getSelectedMinValue().longValue();
				endPos = (int) rangeSeekbar.getSelectedMaxValue().longValue();
			}
			else
			{
				endPos = (int) rangeSeekbar.getSelectedMaxValue().longValue();
			}

			togglePlayback(audioPath, startPos, endPos);

			EventLogger.logEvent(AudioTrimmerActivity.this, "AUDIO_TRIMMER_AUDIO_PLAY", null);
		}
		else if (v==doneButton)
		{
			if (playing)
				stopPlayback();
			
			// The result carries both bounds as long ms plus audioPos, read from the bar after
			// playback is stopped.
			long minValue=rangeSeekbar.getSelectedMinValue().longValue();
			long maxValue=rangeSeekbar.getSelectedMaxValue().longValue();
			Intent returnIntent = new Intent();
			returnIntent.putExtra("cropStartTime", minValue);
			returnIntent.putExtra("cropEndTime", maxValue);
			returnIntent.putExtra("audioPos", audioPos);
			setResult(Activity.RESULT_OK, returnIntent);

			finish();
			
			overridePendingTransition(AnimIds.closeEnter, AnimIds.closeExit);
			EventLogger.logEvent(AudioTrimmerActivity.this, "AUDIO_TRIMMER_PRESS_DONE", null);

		}
		// START INCREASE BUTTON -------------------------
		else if (v == startIncreaseButton)
		{
			// Example with stepMs 100: crop 1000–1200 gives a new start of 1100 ≤ 1200 − 100,
			// which is accepted; a second press gives 1200, which is ignored.
			long newCropStartTime = cropStartTime+stepMs;
			long newCropEndTime = cropEndTime;

			// The start must stay the bar's 100 ms min gap below the end, and the end the same gap
			// above the start.
			if (newCropStartTime <= newCropEndTime - MIN_GAP_MS)
			{
				String cropStartTimeText = formatTime(newCropStartTime);
				updateTrimRange(startTimeText, cropStartTimeText, newCropStartTime, newCropEndTime);
			}
			// Logged whether or not the step was applied.
			EventLogger.logEvent(AudioTrimmerActivity.this, "AUDIO_TRIMMER_START_TIME_INCREASE", null);

		}
		// START DECREASE BUTTON ---------------------------
		else if (v == startDecreaseButton)
		{
			long newCropStartTime = cropStartTime-stepMs;
			long newCropEndTime = cropEndTime;

			// The start floors at 0: from 50, a press would give −50 and is ignored, leaving 50.
			if (newCropStartTime >= 0)
			{
				String cropStartTimeText = formatTime(newCropStartTime);
				updateTrimRange(startTimeText, cropStartTimeText, newCropStartTime, newCropEndTime);
			}
			EventLogger.logEvent(AudioTrimmerActivity.this, "AUDIO_TRIMMER_START_TIME_DECREASE", null);

		}
		// END INCREASE BUTTON ---------------------------
		else if (v == endIncreaseButton)
		{
			long newCropStartTime = cropStartTime;
			long newCropEndTime = cropEndTime+stepMs;

			// The end is capped at the clip length: with duration 60000, 59950 + 100 is refused.
			if (newCropEndTime <= audioInfo.getDuration())
			{
				String cropEndTimeText = formatTime(newCropEndTime);
				updateTrimRange(endTimeText, cropEndTimeText, newCropStartTime, newCropEndTime);
			}
			EventLogger.logEvent(AudioTrimmerActivity.this, "AUDIO_TRIMMER_END_TIME_INCREASE", null);

		}
		// END DECREASE BUTTON ------------------------------
		else if (v == endDecreaseButton)
		{
			long newCropStartTime = cropStartTime;
			long newCropEndTime = cropEndTime-stepMs;

			// Keeps the end the 100 ms least span above the start, matching the bar.
			if (newCropEndTime >= newCropStartTime + MIN_GAP_MS)
			{
				String cropEndTimeText = formatTime(newCropEndTime);
				updateTrimRange(endTimeText, cropEndTimeText, newCropStartTime, newCropEndTime);
			}
			EventLogger.logEvent(AudioTrimmerActivity.this, "AUDIO_TRIMMER_END_TIME_DECREASE", null);


		}
		else if (v == startTimeText)
		{
			// Each picker gets the opposite bound as its limit, the duration as the wheels'
			// ceiling, and its own label's text as the starting value.
			if (playing)
				stopPlayback();
			
			showTimePicker(startTimeText, cropEndTime, formatTime(audioInfo.getDuration()), startTimeText.getText().toString());
		}
		else if (v == endTimeText)
		{
			if (playing)
				stopPlayback();
			
			showTimePicker(endTimeText, cropStartTime, formatTime(audioInfo.getDuration()), endTimeText.getText().toString());
		}
		
	}
    
    /**
     * Returns the screen to its idle state: play icon shown, player paused, time label hidden,
     * updater cancelled, replay start reset to the crop start, and cursor snapped to the left
     * thumb. The flag clears even when the player is already gone.
     */
    private synchronized void stopPlayback() 
    {
		playButton.setBackgroundResource(ResourceIds.playBackground);

		
		 if (player != null)
		 {
			 player.pause();

			 playbackTimeText.setVisibility(View.INVISIBLE);

			 handler.removeCallbacks(progressUpdater);
			 playStartPos = cropStartTime;

			 positionCursor(cursor, rangeSeekbar.getLeftThumbRect().left);

		 }

        playing = false;
        
    }
	
	/**
	 * Builds a one-step tutorial keyed "AUDIO_EDIT", which getTutorialView maps to rootLayout; it
	 * is shown only when the caller asked for it.
	 */
	private void setupTutorial()
	{
		tutorial = TutorialBuilder.create(this, this,this)
				.setAnimation(AnimationUtils.loadAnimation(this, AnimIds.tutorialAnimation))
				.setFontName("ROBOTO-REGULAR_0.TTF")
				.setLargeTextSize(20)
				.setSmallTextSize(12)
				.setColor(ContextCompat.getColor(this, ColorIds.tutorialColor))
				.setAlpha(1.0f)
				.setTextBackground("tutorial_text_layout_bg")
				.setButtonBackground("control_button_bg")
				.build();

		List<TutorialStep> stepDetails = new ArrayList<TutorialStep>();
		TutorialStep step1 = new TutorialStep("AUDIO_EDIT", TutorialButtonType.NEXT,false,true,getResources().getString(StringRes.audioEditTutorialText));

		stepDetails.add(step1);

		step1.setSkipEnabled(false);

		tutorial.setSteps(stepDetails,null);

		if(showTutorial && tutorial!=null)
		{
			tutorial.show();
		}
	}
	
	/**
	 * When already playing this only stops, and the bounds are ignored. Otherwise it plays from
	 * startMs and runs a self-reposting 100 ms updater until the position reaches endMs.
	 */
	private synchronized void togglePlayback(String inputPath, long startMs, long endMs) 
	{
		if (playing)
		{
			stopPlayback();
			return;
		}
			

		if(player == null) 
			return;
			
		try
		{
			playing = true;

			playbackTimeText.setVisibility(View.VISIBLE);
			playbackTimeText.setText(formatTime(startMs));

			playEndPos = endMs;


			player.play(startMs);

			// Update the SeekBar and TextView periodically
			handler.removeCallbacks(progressUpdater);

			// Each tick re-posts itself only while playback should go on; a stop simply does not
			// re-post, which ends the chain.
			progressUpdater = new Runnable() {
				@Override
				public void run() {

					int currentPosition = (int) player.getPosition();
					playbackTimeText.setText(formatTime(currentPosition));

					// Skipped while the bar is pressed, so the cursor does not fight the user's
					// drag.
					if (!rangeSeekbar.isPressed())
					{

						float newLeft = rangeSeekbar.getBarPadding()
								- (cursor.getWidth()/2);
						// Calculate the new position
						newLeft += (rangeSeekbar.getWidth() - (2* rangeSeekbar.getBarPadding()))
									/ (float) audioInfo.getDuration() * player.getPosition();

						// Set the new position
						cursor.setX(newLeft);

					}

					if (player.getPosition() >= playEndPos)
					{
						if (!loopCheckBox.isChecked())
						{
								// Guards against a tick that arrives after playback was already
								// stopped elsewhere.
								if (!playing)
									return;
				
								stopPlayback();
						}
						else
						{
							// Looping always restarts at the bar's selected start, even when the
							// run began previewOffsetMs before the end.
							int newPosition=rangeSeekbar.getSelectedMinValue().intValue();
							player.seekTo(newPosition);
							playbackTimeText.setText(formatTime(newPosition));
							float newLeft = rangeSeekbar.getBarPadding()
									- (cursor.getWidth()/2);
							// Calculate the new position
							newLeft += (rangeSeekbar.getWidth() - (2* rangeSeekbar.getBarPadding()))
									/ (float) audioInfo.getDuration() * player.getPosition();

							// Set the new position
							cursor.setX(newLeft);

							handler.postDelayed(this, 100); // Update every 100 milliseconds
						}



					}
					else
					{
						handler.postDelayed(this, 100); // Update every 100 milliseconds
					}



				}
			};

			// Start the progress updater
			handler.postDelayed(progressUpdater, 100);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Opens a picker for one bound. min is the opposite bound, passed straight to updateTrimRange;
	 * a pick that is not at least the 100 ms min gap on its own side of min is dropped.
	 * max and current must be in formatTime's "HH:MM:SS.mmm" shape, because they are split on ':'
	 * and '.' by position.
	 */
	private void showTimePicker(TextView targetTextView, long min, String max, String current)
	{
		EventLogger.logEvent(AudioTrimmerActivity.this, "AUDIO_TRIMMER_SHOW_POPUP_TIMER", null);

		final Dialog dialog = new Dialog(AudioTrimmerActivity.this);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(LayoutIds.timePickerDialog);

		NumberPicker hours =  dialog.findViewById(IdRes.hoursPicker);
		NumberPicker minutes =  dialog.findViewById(IdRes.minutesPicker);
		NumberPicker seconds =  dialog.findViewById(IdRes.secondsPicker);
		NumberPicker millis =  dialog.findViewById(IdRes.millisPicker);
		hours.setFormatter(new NumberPicker.Formatter() 
		{
		    @Override
		    public String format(int value) 
		    {
		        return String.format("%02d", value);
		    }
		});
		
		minutes.setFormatter(new NumberPicker.Formatter() 
		{
		    @Override
		    public String format(int value) 
		    {
		        return String.format("%02d", value);
		    }
		});
		
		seconds.setFormatter(new NumberPicker.Formatter() 
		{
		    @Override
		    public String format(int value) 
		    {
		        return String.format("%02d", value);
		    }
		});
		
		millis.setFormatter(new NumberPicker.Formatter() 
		{
		    @Override
		    public String format(int value) 
		    {
		        return String.format("%03d", value);
		    }
		});

		TextView done =  dialog.findViewById(IdRes.timePickerDoneButton);

		// For example, "00:01:05.250" splits on ':' into "00", "01" and "05.250", and the last
		// splits on '.' into 5 and 250. The min-named values come from the current text, not from
		// min.
		final String[] maxParts = max.split(":");
		final String[] minParts = current.split(":");
		final int maxHour = Integer.parseInt(maxParts[0]);
		final int minHour = Integer.parseInt(minParts[0]);
		final int maxMinute = Integer.parseInt(maxParts[1]);
		final int minMinute = Integer.parseInt(minParts[1]);
		String[] sec = maxParts[2].split("\\.");
		final int maxSeconds = Integer.parseInt(sec[0]);
		final int maxMillis = Integer.parseInt(sec[1]);
		String[] minSec = minParts[2].split("\\.");
		final int minSeconds = Integer.parseInt(minSec[0]);
		final int minMillis = Integer.parseInt(minSec[1]);

		hours.setMinValue(0);
		hours.setWrapSelectorWheel(true);

		minutes.setMinValue(0);
		minutes.setWrapSelectorWheel(true);

		seconds.setMinValue(0);
		seconds.setWrapSelectorWheel(true);

		millis.setMinValue(0);
		millis.setWrapSelectorWheel(true);

		// Lower wheels get their full range unless every higher wheel sits at the duration's
		// value. Example: duration 00:02:30.500, current 00:02:10.000. Equal hours cap minutes at
		// 2, seconds at 30 and millis at 500. Equal minutes keep seconds at 30, and 10 < 30
		// reopens millis to 999.
		hours.setMaxValue(maxHour);
		if(minHour < maxHour)
		{
			minutes.setMaxValue(59);
			seconds.setMaxValue(59);
			millis.setMaxValue(999);
		}
		if(minHour == maxHour)
		{
			minutes.setMaxValue(maxMinute);
			seconds.setMaxValue(maxSeconds);
			millis.setMaxValue(maxMillis);
		}
		if(minMinute < maxMinute)
		{
			seconds.setMaxValue(59);
			millis.setMaxValue(999);
		}
		if(minHour == maxHour && minMinute == maxMinute)
		{
			seconds.setMaxValue(maxSeconds);
			millis.setMaxValue(maxMillis);
		}
		if(minSeconds < maxSeconds)
		{
			millis.setMaxValue(999);
		}
		if(minHour == maxHour && minMinute == maxMinute && minSeconds == maxSeconds)
		{
			millis.setMaxValue(maxMillis);
		}

		// Values are set after the ranges so they fall inside them.
		hours.setValue(minHour);
		minutes.setValue(minMinute);
		seconds.setValue(minSeconds);
		millis.setValue(minMillis);

		// As a higher wheel moves, the lower wheels are reopened, or capped once every higher
		// wheel sits at the duration's value.
		hours.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() 
		{
			  @Override
			  public void onValueChange(NumberPicker picker, int oldVal, int newVal) 
			  {
				  if(newVal < maxHour)
				  {
					  minutes.setMaxValue(59);
					  seconds.setMaxValue(59);
					  millis.setMaxValue(999);
				  }
				  else
				  {
					  minutes.setMaxValue(maxMinute);
					  seconds.setMaxValue(maxSeconds);
					  millis.setMaxValue(maxMillis);
				  }
			  }
		});
		minutes.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() 
		{
			  @Override
			  public void onValueChange(NumberPicker picker, int oldVal, int newVal) 
			  {
				  if(newVal < maxMinute || hours.getValue() < maxHour)
				  {
					  seconds.setMaxValue(59);
					  millis.setMaxValue(999);
				  }
				  else
				  {
					  seconds.setMaxValue(maxSeconds);
					  millis.setMaxValue(maxMillis);
				  }
			  }
		});
		seconds.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() 
		{
			  @Override
			  public void onValueChange(NumberPicker picker, int oldVal, int newVal) 
			  {
				  if(newVal < maxSeconds || hours.getValue() < maxHour || minutes.getValue() < maxMinute)
				  {
					  millis.setMaxValue(999);
				  }
				  else
				  {
					  millis.setMaxValue(maxMillis);
				  }
			  }
		});

		done.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The wheels are rebuilt as "HH:MM:SS.mmm" and parsed in UTC, so getTime() gives
				// the span from the epoch with no zone offset: 00:01:05.250 gives 65250.
				dialog.dismiss();
				try
				{
					// Parse the picked time into milliseconds
					SimpleDateFormat f24Hours = null;
					
					String time = String.format(Locale.US, "%02d", hours.getValue())
							  + ":" + String.format(Locale.US, "%02d", minutes.getValue())
							  + ":" + String.format(Locale.US, "%02d", seconds.getValue()) + "."
							  + String.format(Locale.US, "%03d", millis.getValue());

					
					String timeFormat=getResources().getString(StringRes.hourPattern)+":"+getResources().getString(StringRes.minutePattern)+":"+getResources().getString(StringRes.secondPattern)+"."+getResources().getString(StringRes.millisPattern);

					f24Hours = new SimpleDateFormat(timeFormat, Locale.getDefault());	
					f24Hours.setTimeZone(TimeZone.getTimeZone("UTC"));
					
					Date date = f24Hours.parse(time); 

					Log.i("in milliseconds: ", date.getTime()+"");
					
					long currentDuration = date.getTime();

					if (targetTextView.getId() == IdRes.startTimeText && currentDuration <= min - MIN_GAP_MS)
					{
						updateTrimRange(targetTextView, formatTime(currentDuration), currentDuration, min);
					}
					else if (targetTextView.getId() == IdRes.endTimeText && currentDuration >= min + MIN_GAP_MS)
					{
						updateTrimRange(targetTextView, formatTime(currentDuration), min, currentDuration);
					}
				}
				catch (Exception | Error e)
				{
					e.printStackTrace();
				}
				
				
			}
		});
		dialog.show();	
	}	
	
	/**
	 * Shared by the step buttons and the picker. It re-applies the bar's thumbs and copies the
	 * bounds into the crop fields, audioInfo and playEndPos. It then seeks to the new start, so a
	 * running preview stops at the new end.
	 */
	private void updateTrimRange(TextView changedTextView, String addedValue, long startPos, long endPos)
	{
		Log.i("addedValue", "text "+addedValue+" startPos "+startPos+" endPos "+endPos);
		changedTextView.setText(addedValue);
		
		rangeSeekbar.setMinGap(MIN_GAP_MS);
		rangeSeekbar.setMinStartValue(startPos);
		rangeSeekbar.setMaxStartValue(endPos);
		rangeSeekbar.setMaxValue(audioInfo.getDuration());
		rangeSeekbar.apply();

		cropStartTime = startPos;
		cropEndTime = endPos;

		audioInfo.setStartTime(startPos);
		audioInfo.setEndTime(endPos);

		playEndPos = cropEndTime;
		player.seekTo(startPos);
	}
	
    /**
     * Centres the view on the thumb: thumb left 200, thumb width 40 and view width 10 give 200 +
     * 20 − 5 = 215.
     */
    private void positionCursor(View viewToPosition, float thumbPosition)
    {

        // Calculate the position so that the ImageView is centered on the thumb
		float newXPosition = thumbPosition + rangeSeekbar.getLeftThumbRect().width() / 2 - viewToPosition.getWidth() / 2;


        // Set the position of the ImageView
		viewToPosition.setX(newXPosition);

    }
    
	/**
	 * Produces the "HH:MM:SS.mmm" shape that showTimePicker splits. Example: 3725042 ms gives 1 h,
	 * 62 % 60 = 2 min, 3725 % 60 = 5 s and 42 ms, so "01:02:05.042". Hours are not wrapped.
	 */
	public String formatTime(long duration) 
	{
		return String.format("%02d:%02d:%02d.%03d",

				  TimeUnit.MILLISECONDS.toHours(duration),

				  TimeUnit.MILLISECONDS.toMinutes(duration) % TimeUnit.HOURS.toMinutes(1),

				  TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1),
				TimeUnit.MILLISECONDS.toMillis(duration) % TimeUnit.SECONDS.toMillis(1));
	}

	/**
	 * Dismissing the tutorial also closes this screen, returning RESULT_OK with the flag.
	 */
	@Override
	public void onTutorialDismiss() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("show_tutorial", showTutorial);
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}

	@Override
	public void onTutorialStepShown(TutorialStep tutorialStep) {

	}

	/**
	 * Only the "AUDIO_EDIT" step has a target view; any other key gets null.
	 */
	@Override
	public View getTutorialView(String titleKey) {
		View view = null;
		if ("AUDIO_EDIT".equals(titleKey)) {
			view = rootLayout;
		}
		return view;
	}
}
