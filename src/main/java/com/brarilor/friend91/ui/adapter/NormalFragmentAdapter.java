/*
 * Supplies the five pages of a tab pager: each position from 0 to 4 maps to one fragment type, and
 * getItem builds a new instance whenever the pager asks for that page.
 */
package com.brarilor.friend91.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brarilor.friend91.fg.AccountFragment;
import com.brarilor.friend91.fg.FindFragment;
import com.brarilor.friend91.fg.MessageFragment;
import com.brarilor.friend91.fg.MindFragment;
import com.brarilor.friend91.fg.ToolsFragment;

public class NormalFragmentAdapter extends FragmentPagerAdapter {

	/**
	 * Page indices used as the getItem cases; they must stay 0 to 4 to agree with the count from
	 * getCount.
	 */
	public final static int MIND_OF_FRAGMENT = 0;
	public final static int FIND_OF_FRAGMENT = 1;
	public final static int TOOLS_OF_FRAGMENT = 2;
	public final static int MESSAGE_OF_FRAGMENT = 3;
	public final static int ACCOUNT_OF_FRAGMENT = 4;

	public NormalFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case MIND_OF_FRAGMENT:
			fragment = new MindFragment();
			break;
		case FIND_OF_FRAGMENT:
			fragment = new FindFragment();
			break;
		case TOOLS_OF_FRAGMENT:
			fragment = new ToolsFragment();
			break;
		case MESSAGE_OF_FRAGMENT:
			fragment = new MessageFragment();
			break;
		case ACCOUNT_OF_FRAGMENT:
			fragment = new AccountFragment();
			break;
		// Any position outside 0 to 4 falls back to the first page.
		default:
			fragment = new MindFragment();
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		// Fixed page count; a new page needs a new constant, a new case and a higher number here.
		return 5;
	}
}
