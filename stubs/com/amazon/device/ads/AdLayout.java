// Stand-in for the Amazon Mobile Ads library: the ad banner view of the layouts.
// It is an empty FrameLayout; no ad is ever loaded.
package com.amazon.device.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout {

	public AdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
