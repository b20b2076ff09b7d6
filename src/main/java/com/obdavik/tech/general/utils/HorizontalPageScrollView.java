/*
 * A plain horizontal scroll view, built from a context only, that adds no behaviour.
 */
package com.obdavik.tech.general.utils;

import android.content.Context;
import android.widget.HorizontalScrollView;

public class HorizontalPageScrollView extends HorizontalScrollView {

	public HorizontalPageScrollView(Context i_context) {
		super(i_context);
	}
}
