package com.lorretix.ask;

import android.app.TabActivity;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Robolectric's own TabActivity shadow hands out a new, empty TabHost; this one returns the
 * layout's android:id/tabhost, as the framework does.
 */
@Implements(TabActivity.class)
public class LayoutTabActivityShadow extends ShadowActivityGroup {

	@RealObject
	private TabActivity realTabActivity;

	@Implementation
	protected TabHost getTabHost() {
		return (TabHost) realTabActivity.findViewById(android.R.id.tabhost);
	}

	@Implementation
	protected TabWidget getTabWidget() {
		return getTabHost().getTabWidget();
	}
}
