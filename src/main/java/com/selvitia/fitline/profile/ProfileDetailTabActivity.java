/*
 * Screen for editing one FitLineProfile across four tabbed pages. onCreate loads the profile by
 * the "id" extra or starts a new one, sets its product from the "product" extra, hands it to all
 * four pages, and wires the save button, which collects every page into the entity and stores it.
 * The activity also listens on the application event bus: a permission grant resumes the photo
 * action of the visible before or after page, and the timer events start and stop TimerService,
 * the stop event with a toast and a bell sound. onDestroy undoes the bus registration from
 * onCreate and releases the SoundPool.
 */
package com.selvitia.fitline.profile;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.selvitia.fitline.FitLineProfile;
import com.selvitia.fitline.PMPhotoList;
import com.selvitia.fitline.R;
import com.selvitia.fitline.TimerService;

import de.vmapit.gba.GbaApplication;
import de.vmapit.gba.event.CameraAccessGrantedEvent;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ProfileDetailTabActivity extends AppCompatActivity
		implements EasyPermissions.PermissionCallbacks {

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	ViewPager mViewPager;
	GbaApplication appContext;
	/**
	 * Each page fragment is created once with the activity and handed to the pager, so save()
	 * reaches the same instances that show the data. When the activity is recreated, the pages
	 * that the fragment manager restores take their place (onAttachFragment).
	 */
	GeneralDataFragment generalDataFragment = new GeneralDataFragment();
	BeforeDataFragment beforeDataFragment = new BeforeDataFragment();
	AfterDataFragment afterDataFragment = new AfterDataFragment();
	CommentFragment commentFragment = new CommentFragment();
	Long mId;
	FitLineProfile mEntity;
	/**
	 * Up to two sounds at once on the alarm stream; created with the activity and released in
	 * onDestroy.
	 */
	SoundPool soundPool = new SoundPool(2, AudioManager.STREAM_ALARM, 0);
	int soundId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_detail_tab);
		appContext = (GbaApplication) getApplicationContext();
		appContext.getEventBus().register(this);
		soundId = soundPool.load(appContext, R.raw.tischglocke, 1);

		Bundle extras = getIntent().getExtras();
		// The extras must be present. A null "id" means a new profile.
		mId = (Long) extras.getSerializable("id");
		mEntity = new FitLineProfile();
		if (mId != null)
			mEntity = FitLineProfile.findById(mId);
		// The product is set on new and loaded profiles alike, replacing any stored value.
		mEntity.product = (String) extras.getSerializable("product");
		generalDataFragment.setEntity(mEntity);
		beforeDataFragment.setEntity(mEntity);
		afterDataFragment.setEntity(mEntity);
		commentFragment.setEntity(mEntity);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setBackgroundColor(appContext.getAppColor());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.container);
		// When the activity is recreated, super.onCreate has already restored the pages through
		// onAttachFragment, so the setEntity calls above reach those restored instances.
		mViewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));

		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);

		tabLayout.setupWithViewPager(mViewPager);
		// Tab 1 is the comment page, which shows this icon because its title is empty.
		tabLayout.getTabAt(1).setIcon(R.drawable.ic_comment_black_24dp);
		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setBackgroundTintList(ColorStateList.valueOf(appContext.getAppColor()));

		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each page writes its inputs into the shared mEntity. With an id, the stored
				// record is deleted and then mEntity is saved, and the screen closes.
				generalDataFragment.save();
				beforeDataFragment.save();
				afterDataFragment.save();
				commentFragment.save();
				if ( mId != null)
					FitLineProfile.delete(mId);
				mEntity.save();
				finish();
			}
		});
	}

	public void onEventMainThread(CameraAccessGrantedEvent event) {
		// Positions follow SectionsPagerAdapter: 2 is the before page and 3 the after page. A
		// grant arriving on any other page is ignored.
		int cur = mViewPager.getCurrentItem();
		if ( cur == 2 )
			beforeDataFragment.resumeLastAction();
		if ( cur == 3 )
			afterDataFragment.resumeLastAction();
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		if (fragment instanceof GeneralDataFragment)
			generalDataFragment = (GeneralDataFragment) fragment;
		if (fragment instanceof BeforeDataFragment)
			beforeDataFragment = (BeforeDataFragment) fragment;
		if (fragment instanceof AfterDataFragment)
			afterDataFragment = (AfterDataFragment) fragment;
		if (fragment instanceof CommentFragment)
			commentFragment = (CommentFragment) fragment;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		appContext.getEventBus().unregister(this);
		soundPool.release();
	}

	/**
	 * Posted by a page's timer button.
	 */
	public void onEventMainThread(PMPhotoList.StartTimer event) {
		Intent intent = new Intent(this, TimerService.class);
		startService(intent);
	}

	public void onEventMainThread(PMPhotoList.StopTimer event) {
		appContext.showToast(this,
				getString(R.string.photo_timer_is_up), Gravity.BOTTOM);
		// Plays the bell loaded in onCreate at full volume on both channels, once, at normal
		// speed.
		soundPool.play(soundId, 1, 1, 0, 0, 1);
		Intent intent = new Intent(this, TimerService.class);
		stopService(intent);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> list) {
		// The request code is ignored: camera and storage grants post the same event, and the
		// visible page decides what to resume.
		appContext.getEventBus().post(new CameraAccessGrantedEvent());
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarding to EasyPermissions is what makes onPermissionsGranted and onPermissionsDenied
		// run.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsDenied(int i, List<String> list) {

	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * The held instances are returned rather than new ones, so the pager shows the same
		 * fragments that the save button reads. Positions outside 0 to 3 give null.
		 */
		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			switch (position) {

				case 0:
					return generalDataFragment;
				case 1:
					return commentFragment;
				case 2:
					return beforeDataFragment;
				case 3:
					return afterDataFragment;
			}
			return null;
		}

		@Override
		public int getCount() {
			// Show 4 total pages.
			return 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
				case 0:
					return getString(R.string.profile_tab_general);
				case 1:
					return "";
				case 2:
					return getString(R.string.profile_tab_before);
				case 3:
					return getString(R.string.profile_tab_after);
			}
			return null;
		}
	}
}
