/*
 * Runs a tabbed home screen that puts a Find fragment in the fragment container, marks the
 * selected bottom tab and sets a title bar for each tab. onCreate takes the tab index from saved
 * state (or 0) and passes it to initFragments. initFragments builds the fragment and tab arrays,
 * adds, hides and shows fragments in one transaction, then calls selectTab. selectTab switches
 * fragment visibility, title and tab styling, and records the index in currentTab and Config.menu.
 */
package com.ralmedor.wenwan.preview;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralmedor.wenwan.base.FragmentActivityBase;
import com.ralmedor.wenwan.find.Find;
import com.ralmedor.wenwan.tool.Config;
import com.ralmedor.wenwan.tool.Title;
import com.ralmedor.wenwan.R;

public class Home extends FragmentActivityBase {
    public Find findFragment;
    
    public Fragment[] fragments; // 需要分层次加载的页面框架
	public ImageView[] tabIcons; // 底部标签的图标
	public TextView[] tabLabels; // 底部标签的文字
    /**
     * Starts at 0, so a first selectTab(0) skips the fragment transaction and only restyles tab 0.
     */
    public int currentTab;
	public static Home instance;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		instance = this;
		
		if (savedInstanceState != null) {
			int i = savedInstanceState.getInt("lastVisibleFragment");
			initFragments(i);
		} else {
			initFragments(0);
		}
	}
	
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("lastVisibleFragment", currentTab);
	}

	public final void initFragments(Integer defaultPage) {
		try {
			// An intent "page" extra wins over defaultPage, so a restored tab index applies only
			// when the intent has no such extra.
			int page = getIntent().getIntExtra("page", defaultPage);
			// After a restore the Find fragment is already in the manager under its tag.
			findFragment = (Find) getSupportFragmentManager().findFragmentByTag("find");
			if (findFragment == null) findFragment = new Find();
			fragments = new Fragment[] { findFragment};
			
			tabIcons = new ImageView[5];
			tabIcons[0] = findViewById(R.id.ib_find);
			tabIcons[0].setSelected(true);
			
			tabLabels = new TextView[5];
			tabLabels[0] = findViewById(R.id.tv_find);

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			if (!findFragment.isAdded()) ft.add(R.id.fragment_container, findFragment, "find");
			// Hide and show sit in the same transaction, so fragments[page] ends up visible even
			// when it is the Find fragment.
			ft.hide(findFragment);
			ft.show(fragments[page]);
			ft.commit();
			selectTab(page);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onTabClicked(View view) {
		try {
			view.getId();
			// The clicked view's id does not change the result: every click selects tab 0.
			selectTab(0);
		} catch (Exception e) {
		}
	}
	
	public final void selectTab(int index) {
		if (currentTab != index) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			for (int i = 0; i <= 4; i++) {
				if (i == index) {
					ft.show(fragments[i]);
				} else {
					ft.hide(fragments[i]);
				}
			}
			ft.commit();
		}
		Title title = new Title().init(this).noBack();
		switch (index) {
			case 0:
				title.name("文玩鉴定").show();
				break;
			case 1:
				title.name("私信").show();
				break;
			case 2:
				title.name("文玩鉴定").hide();
				break;
			case 3:
				title.name("发现").show();
				break;
			case 4:
				title.name("我的").show();
				break;
		}
		// currentTab still holds the previous tab here, so the old tab turns grey and the new one
		// gold before currentTab is updated.
		tabIcons[currentTab].setSelected(false);
		tabIcons[index].setSelected(true);
		tabLabels[currentTab].setTextColor(0xFF999999);
		tabLabels[index].setTextColor(0xFFFFC125);
		currentTab = index;	
		Config.menu = index;
	}
	
	public final void updateLoading(int visibility) {
		ProgressBar pb = findViewById(R.id.loading);
		// Only GONE is delayed by 300 ms; any other visibility applies at once.
		if (visibility == View.GONE) {
			// 隐藏时延迟 300 毫秒
			new Handler().postDelayed(() -> pb.setVisibility(View.GONE), 300);
		} else {
			pb.setVisibility(visibility);
		}
	}
}
