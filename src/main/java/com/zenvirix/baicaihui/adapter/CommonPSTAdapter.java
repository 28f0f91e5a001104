package com.zenvirix.baicaihui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages come from list, one fragment per position, and the page count is list.size().
 */
public class CommonPSTAdapter extends FragmentPagerAdapter {
    	private List<Fragment> list = null;
        private String[] typeArray = null;
        /**
         * This constructor leaves both list and typeArray null.
         */
        public CommonPSTAdapter(FragmentManager fm) {
            super(fm);
        }

		public CommonPSTAdapter(FragmentManager fm, Context context,
                                List<Fragment> list) {
			super(fm);
			this.list = list;
		}

		public CommonPSTAdapter(FragmentManager fm, Context context,
                                List<Fragment> list, String[] typeArray) {
			super(fm);
			this.list = list;
			this.typeArray = typeArray;
		}

		@Override
        public Fragment getItem(int position) {
			return list.get(position);
        }
        @Override
        public CharSequence getPageTitle(int position) {
        	// Titles are indexed in step with list; only the four-argument constructor sets
        	// typeArray.
        	return typeArray[position];
        }
        @Override
        public int getCount() {
            return list.size();
        }
    }
