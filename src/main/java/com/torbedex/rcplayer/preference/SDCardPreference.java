/*
 * A dialog preference for picking the download folder through an embedded SDCardBrowser. When the
 * dialog view binds, it links the browser back to this preference. Browsing then updates the path
 * label, scrolls the label to its end and toggles the back and set-folder buttons. The set-folder
 * button saves the browser's selected path under the download path key, shows it as the summary
 * and closes the dialog. Button state changes are posted to the UI thread of the hosting
 * PreferencesPage, and the constructor requires the context to be one.
 */
package com.torbedex.rcplayer.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torbedex.rcplayer.R;

@SuppressWarnings("deprecation")
public class SDCardPreference extends DialogPreference {

	public String TAG = "Preference.SDCardPreference";
	public PreferencesPage mPreferencesPage;
	private SharedPreferences mSharedPreferences;
	private SDCardBrowser mSDCardBrowser;
	private ImageButton backButton;
	private ImageButton setFolderButton;
	private HorizontalScrollView pathScrollView;
	private TextView path;

	public SDCardPreference(Context context, AttributeSet attrs) {

		super(context, attrs);
		mPreferencesPage = (PreferencesPage) context;
		mSharedPreferences = context.getSharedPreferences("com.torbedex.rcplayer.preferences", Context.MODE_PRIVATE);
	}

	@Override
	protected void onBindDialogView(View view) {

		path = (TextView) view.findViewById(R.id.download_path);
		path.setText(Environment.getExternalStorageDirectory().toString());

		pathScrollView = (HorizontalScrollView) view.findViewById(R.id.folder_browser_path_scrollview);
		mSDCardBrowser = (SDCardBrowser) view.findViewById(R.id.pref_sdcard_browse);
		mSDCardBrowser.setSDCardPreference(this);

		backButton = (ImageButton) view.findViewById(R.id.folder_browser_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mSDCardBrowser.folderBack();
			}
		});

		setFolderButton = (ImageButton) view.findViewById(R.id.folder_browser_set_folder);
		setFolderButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String path = mSDCardBrowser.getSelectedPath();
				if (path != null)
					setPath(path);
			}
		});

		// Both start disabled: no folder is selected yet, and the browser opens at the storage
		// root, where back is not offered.
		setFolderButtonEnabled(false);
		setBackButtonEnabled(false);

		super.onBindDialogView(view);
	}

	public void setPathText(String newPath) {
		path.setText(newPath);
	}

	public void setPath(String setPath) {

		String downloadPathKey = mPreferencesPage.getString(R.string.KEY_Download_Path);
		setSummary(setPath);

		SharedPreferences.Editor e = mSharedPreferences.edit();
		e.putString(downloadPathKey, setPath);
		e.commit();

		getDialog().dismiss();
	}

	public void scrollToRight() {

		// Waits 100 ms before scrolling, which gives the label time to lay out the new text so the
		// scroll reaches its end.
		pathScrollView.postDelayed(new Runnable() {
			public void run() {
				pathScrollView.fullScroll(View.FOCUS_RIGHT);
			}
		}, 100L);

	}

	public void setFolderButtonEnabled(final boolean enabled) {

		mPreferencesPage.runOnUiThread(new Runnable() {
			public void run() {
				// A disabled button is drawn at 30% opacity.
				if (enabled)
					setFolderButton.setAlpha(1);
				else
					setFolderButton.setAlpha(0.3f);

				setFolderButton.setEnabled(enabled);
			}
		});

	}

	public void setBackButtonEnabled(final boolean enabled) {

		mPreferencesPage.runOnUiThread(new Runnable() {
			public void run() {
				if (enabled)
					backButton.setAlpha(1);
				else
					backButton.setAlpha(0.3f);

				backButton.setEnabled(enabled);
			}
		});

	}

}
