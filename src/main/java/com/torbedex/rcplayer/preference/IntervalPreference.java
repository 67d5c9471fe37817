/*
 * A settings row with a seek bar for the image switch interval, stored as whole seconds from 5 to
 * 30 in the shared preferences file. The constructor loads the saved value. onBindView sizes the
 * bar to a third of the screen width and maps progress 0 to 25 onto that range by adding 5.
 * Dragging only rewrites the visible summary; releasing the bar commits the value and sets the
 * stored summary.
 */
package com.torbedex.rcplayer.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbedex.rcplayer.R;

public class IntervalPreference extends Preference {

	public String TAG = "Preference.IntervalPreference";
	private Context mContext;
	private PreferencesPage mPreferencesPage;
	private SeekBar intervalSeek;
	private SharedPreferences mSharedPreferences;
	private int intervalTime = 5;
	private String secondStr;
	private TextView summary;


	public IntervalPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mSharedPreferences = context.getSharedPreferences("com.torbedex.rcplayer.preferences", Context.MODE_PRIVATE);
		// The hosting context must be a PreferencesPage, because its window manager is used to
		// measure the screen; any other context throws a ClassCastException here.
		mPreferencesPage = (PreferencesPage)context;
		intervalTime = mSharedPreferences.getInt(mContext.getString(R.string.KEY_Image_Switch_Interval), 5);
		
		setSelectable(true);
	}
	

	@Override
	protected void onBindView(View view) {
		
		Point p = new Point();
		mPreferencesPage.getWindowManager().getDefaultDisplay().getSize(p);
		int screenWidth = p.x;
		
		// On a 1080 px wide screen the bar gets 360 px.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(screenWidth / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		secondStr = mContext.getString(R.string.pref_interval_second_string);
		intervalSeek = (SeekBar) view.findViewById(R.id.interval_seekbar);
		intervalSeek.setMax(25);
		// A stored 12 seconds gives progress 7. The listener below ignores this programmatic
		// change because fromuser is false.
		intervalSeek.setProgress(intervalTime - 5);
		intervalSeek.setLayoutParams(llp);
		
		summary = (TextView)view.findViewById(android.R.id.summary);
		intervalSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekbar, int progress,
					boolean fromuser) {
				
				if (fromuser) {
					int time = progress + 5;
					summary.setText(time + " " + secondStr);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				intervalTime = seekBar.getProgress() + 5;
				SharedPreferences.Editor e = mSharedPreferences.edit();
				e.putInt(mContext.getString(R.string.KEY_Image_Switch_Interval), intervalTime);
				e.commit();
				setSummary(intervalTime + " " + secondStr);
				
			}

		});
		
		// Runs after the seek bar is set up; it fills the title and summary views from the
		// preference's own stored summary.
		super.onBindView(view);
		
		
		
	}

}
