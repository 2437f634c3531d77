/*
 * Edits user settings kept in MySharedPref: whether to show all stops or only favourites, a
 * refresh time and a distance. onCreate gets the store, onCreateView wires the radio buttons and
 * seek bars, and onResume loads the stored values into them. After that, each click or seek bar
 * change is written to the store at once, and the labels are updated to match.
 */
package com.melvora.mobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melvora.mobile.R;
import com.melvora.mobile.base.BaseFragment;
import com.melvora.mobile.data.MySharedPref;

import java.text.DecimalFormat;

public class MyProfileFragment extends BaseFragment {
	private MySharedPref mMySharedPref;
	private TextView frequencyText;
	private TextView distanceText;
	private RadioButton btn1, btn2;
	/**
	 * Last accepted refresh time, which the seek bar listener shows and stores; it keeps its old
	 * value while the bar is below 10.
	 */
	private int progress = 30;
	private SeekBar selectedTime, selectedDistance;
	/**
	 * Set after the first refresh time that is too low, so the warning toast appears at most once
	 * for this fragment instance.
	 */
	private boolean show = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mMySharedPref = MySharedPref.getInstance(getActivity()
				.getApplicationContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_profile, container, false);
		this.frequencyText = (TextView) view.findViewById(R.id.showfrequency);
		this.distanceText = (TextView) view.findViewById(R.id.showdistance);
		this.selectedTime = (SeekBar) view.findViewById(R.id.selected_frequency);
		this.selectedDistance = (SeekBar) view
				.findViewById(R.id.selected_distance);

		// Positions come from the store in onResume, not from a view restored from the back stack.
		this.selectedTime.setSaveEnabled(false);
		this.selectedDistance.setSaveEnabled(false);
		this.selectedTime.setOnSeekBarChangeListener(this.selection);
		this.selectedDistance.setOnSeekBarChangeListener(this.selection);

		this.btn1 = (RadioButton) view.findViewById(R.id.show_all);
		this.btn2 = (RadioButton) view.findViewById(R.id.show_fav);
		// These ids also serve as the preference keys, 1 for all stops and 2 for favourites, which
		// onResume reads back.
		this.btn1.setId(1);
		this.btn2.setId(2);
		this.btn1.setOnClickListener(this.showAllClick);
		this.btn2.setOnClickListener(this.showFavouritesClick);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// If both keys are stored as true, the favourites check comes second and wins; if neither
		// is, show all is chosen and saved, so one option is always stored.
		if (this.mMySharedPref.getPreference(1)) {
			this.btn1.setChecked(true);
			this.btn2.setChecked(false);
		}
		if (this.mMySharedPref.getPreference(2)) {
			this.btn1.setChecked(false);
			this.btn2.setChecked(true);
		}

		if (!this.mMySharedPref.getPreference(1)
				&& !this.mMySharedPref.getPreference(2)) {
			this.btn1.setChecked(true);
			this.btn2.setChecked(false);
			this.mMySharedPref.setPreference(this.btn1.getId(), true);
		}

		this.frequencyText.setText(String.valueOf(this.mMySharedPref.getTime()) + " sec");
		double distance = this.mMySharedPref.getUpdatedDistance();
		this.distanceText.setText(new DecimalFormat("#.##").format(distance / 1609) + " "
				+ getString(R.string.miles));
		this.selectedTime.setProgress(this.mMySharedPref.getTime());
		this.selectedDistance.setProgress(this.mMySharedPref.getDistance());
	}

	private View.OnClickListener showAllClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mMySharedPref.setPreference(btn1.getId(), true);
			mMySharedPref.setPreference(btn2.getId(), false);
			btn1.setChecked(true);
			btn2.setChecked(false);
		}
	};

	private View.OnClickListener showFavouritesClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Favourites can only be chosen when at least one favourite stop exists; otherwise the
			// choice falls back to show all, and a toast asks the user to add one.
			if (mMySharedPref.getFavorites().length == 0) {
				mMySharedPref.setPreference(btn1.getId(), true);
				mMySharedPref.setPreference(btn2.getId(), false);
				btn1.setChecked(true);
				btn2.setChecked(false);
				showToast(getActivity(), getString(R.string.add_fav_stop));
			} else {
				mMySharedPref.setPreference(btn1.getId(), false);
				mMySharedPref.setPreference(btn2.getId(), true);
				btn1.setChecked(false);
				btn2.setChecked(true);
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener selection = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int value,
				boolean fromUser) {
			if (seekBar.getId() == R.id.selected_frequency) {
				value = selectedTime.getProgress();
				// Refresh times below 10 are not accepted: the bar is set back to 10, and the
				// warning is shown only the first time.
				if (value < 10) {
					value = 10;
					selectedTime.setProgress(value);
					if (!show) {
						showToastShort(getActivity(),
								getString(R.string.not_allowed));
					}
					show = true;
				} else {
					progress = selectedTime.getProgress();
				}
				frequencyText.setText(String.valueOf(progress) + "sec");
				mMySharedPref.setTime(progress);

			} else if (seekBar.getId() == R.id.selected_distance) {
				// The distance bar counts steps of 30, and dividing by 1609 turns that into the
				// miles shown; for example, progress 100 gives 3000 / 1609, shown as 1.86. The raw
				// step count, not the distance, is what gets stored.
				double dist = 600;
				double increment = selectedDistance.getProgress();
				dist = increment * 30;
				double miles = 0;
				miles = dist / 1609;
				distanceText.setText(new DecimalFormat("#.##").format(miles) + " "
						+ getString(R.string.miles));
				mMySharedPref.setDistance((int) increment);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	};
}
