/*
 * Builds a tab host with three tabs (home, map and stop id) whose fragments live in this
 * fragment's child fragment manager and are shown in R.id.content, then sets each tab indicator's
 * height from the screen size.
 */
package com.melvora.mobile.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvora.mobile.R;

public class FragmentTab extends Fragment {

	private FragmentTabHost mTabHost;

	public FragmentTab() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The tabhost layout is not attached to container. The view returned is a separately
		// built FragmentTabHost whose tab content goes in R.id.content.
		inflater.inflate(R.layout.tabhost, container, false);
		mTabHost = new FragmentTabHost(getActivity());
		mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.content);

		mTabHost.addTab(mTabHost.newTabSpec("home").setIndicator(
				getString(R.string.title_section13)), HomeFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("map").setIndicator(
				getString(R.string.title_section12)), BusMapFragment.class,
				null);
		mTabHost.addTab(mTabHost.newTabSpec("stopId").setIndicator(
				getString(R.string._stop_id)), StopIdFragment.class, null);

		mTabHost.setBackgroundColor(Color.LTGRAY);
		TabSize tab = new TabSize();

		int size = tab.tabs(getActivity());
		mTabHost.getTabWidget().getLayoutParams();
		// The indicator children at indexes 0 to 2 match the three addTab calls above, in order,
		// so adding or removing a tab means changing these lines too.
		mTabHost.getTabWidget().getChildAt(0).getLayoutParams().height = size;
		mTabHost.getTabWidget().getChildAt(1).getLayoutParams().height = size;
		mTabHost.getTabWidget().getChildAt(2).getLayoutParams().height = size;
		return mTabHost;
	}

	public class TabSize {
		public TabSize() {
		}

		/**
		 * Returns a tab height from the screen height alone: a fifteenth in portrait and a tenth
		 * otherwise. For example, 1080x1920 gives 1920 / 15 = 128 pixels, and 1920x1080 gives 1080
		 * / 10 = 108.
		 */
		public int tabs(Context context) {
			int x = 0;
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int dx = metrics.widthPixels;
			int dy = metrics.heightPixels;

			if (dx < dy) {
				x = dy / 15;
			} else {
				x = dy / 10;
			}

			return x;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mTabHost = null;
	}
}
