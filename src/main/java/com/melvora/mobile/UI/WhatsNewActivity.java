/*
 * Shows the four-page what's-new walkthrough in a ViewPager with a dot indicator and a skip
 * button. Each page change updates the button's label and the indicator. The skip button finishes
 * the activity, and it starts HomeActivity first when the launching intent set
 * EXTRA_OPEN_MAIN_ACTIVITY to true.
 */
package com.melvora.mobile.UI;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvora.mobile.R;

/**
 * Whats New activity
 *
 */
public class WhatsNewActivity extends AppCompatActivity
{
	public static final String EXTRA_OPEN_MAIN_ACTIVITY = "openMainActivity";
	/**
	 * Page count shared by the adapter, the indicator and the label rule; it must match the cases
	 * in getItem.
	 */
	private static final int WHATS_NEW_TOTAL_PAGES = 4;
	private PagerAdapter pagerAdapter;
	private boolean goToMainScreen = false;

	@BindView(R.id.skip)
	Button skip;
	@BindView(R.id.pager)
	ViewPager pager;
	@BindView(R.id.indicator)
	ViewPagerIndicator indicator;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_whats_new);
		ButterKnife.bind(this);

		// Without extras the flag stays false, so skip only closes this screen.
		if((this.getIntent() != null) && (this.getIntent().getExtras() != null))
			goToMainScreen = this.getIntent().getExtras().getBoolean( EXTRA_OPEN_MAIN_ACTIVITY, false );

		skip.setOnClickListener(v ->
		{
			if( goToMainScreen )
			{
				Intent mainActivity = new Intent(this, HomeActivity.class);
				startActivity(mainActivity);
			}

			this.finish();
		});

		pagerAdapter = new WhatsNewPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageSelected(int position)
			{
				// Pages 0 to 2 show the skip string, and the last page, 3, shows the finish
				// string.
				if(position < WHATS_NEW_TOTAL_PAGES - 1)
					skip.setText(getString(R.string.skip));
				else
					skip.setText(getString(R.string.finish));

				indicator.onPageChanged(position);
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});

		// setCount highlights the first dot, which matches the pager's starting page 0.
		indicator.setCount(WHATS_NEW_TOTAL_PAGES);
	}

	private class WhatsNewPagerAdapter extends FragmentStatePagerAdapter
	{
		public WhatsNewPagerAdapter(FragmentManager manager)
		{
			super(manager);
		}

		@Override
		public Fragment getItem(int position)
		{
			// Positions map to fragments from 0, welcome, to 3, themes. A position outside 0 to 3
			// returns null, and getCount keeps the pager within that range.
			switch(position)
			{
				case 3:
					return new WhatsNewThemesFragment();
				case 2:
					return new WhatsNewNavigationFragment();
				case 1:
					return new WhatsNewSlideFragment();
				case 0:
					return new WhatsNewWelcomeFragment();
				default:
					return null;
			}
		}

		@Override
		public int getCount()
		{
			return WHATS_NEW_TOTAL_PAGES;
		}
	}
}
