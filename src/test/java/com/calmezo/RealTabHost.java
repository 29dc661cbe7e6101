/*
 * Registers empty Robolectric shadows for TabHost and TabSpec in place of the defaults, so the
 * framework's own tab code runs in tests.
 */
package com.calmezo;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code: Robolectric's default shadow keeps the tab indicators outside
 * the TabWidget, so they are neither drawn in the tab bar nor clickable.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
