/*
 * Drives a three-step first-launch overlay whose views live in the RCPlayer layout. show() makes
 * the overlay visible and counts as step 1. Each touch-down then advances the same counter: step 1
 * is swapped for step 2, step 2 for step 3, and the fourth touch hides the overlay and clears the
 * first-open preference. The layout must already be inflated when the constructor runs, or the
 * view lookups return null.
 */
package com.torbedex.rcplayer;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class FirstNote {
	
	/**
	 * List of variable
	 */
	private RCPlayer mRCPlayer;
	
	/**
	 * Layout for first note
	 */
	private LinearLayout noteLayout;
	private FrameLayout step1Layout;
	private FrameLayout step2Layout;
	private LinearLayout step3Layout;
	
	/**
	 * Indicate a step number
	 */
	private int noteStep = 0;
	
	/**
	 * Constructor
	 */
	public FirstNote(RCPlayer rcp) {
		mRCPlayer = rcp;
		
		noteLayout = (LinearLayout) mRCPlayer.findViewById(R.id.note_layout);
		step1Layout = (FrameLayout) mRCPlayer.findViewById(R.id.note_step1_layout);
		step2Layout = (FrameLayout) mRCPlayer.findViewById(R.id.note_step2_layout);
		step3Layout = (LinearLayout) mRCPlayer.findViewById(R.id.note_step3_layout);
	
		initNoteLayout();
	}
	
	/**
	 * Call once before any touch: it moves the counter from 0 to 1 so the first touch yields 2 and
	 * shows step 2.
	 */
	public void show() {
		noteStep += 1;
		noteLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Show next step
	 */
	public void showStep2() {
		step1Layout.setVisibility(View.GONE);
		step2Layout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Show next step
	 */
	public void showStep3() {
		step2Layout.setVisibility(View.GONE);
		step3Layout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Each touch advances the note to the next step; the last step hides it.
	 */
	private void initNoteLayout(){
		noteLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The counter keeps growing after 4, so later touches fall into default and
					// change nothing.
					noteStep += 1;
					
					switch (noteStep) {
					case 2:
						showStep2();
						break;
					case 3:
						showStep3();
						break;
					case 4:
						noteLayout.setVisibility(View.GONE);
						mRCPlayer.mUserPreference.setFirstOpen(false);
						break;
					default:
						break;
					}
					break;
				}
				// Returning true consumes every event, so touches never reach views beneath the
				// overlay while it is visible.
				return true;
			}
		});
	}
}
