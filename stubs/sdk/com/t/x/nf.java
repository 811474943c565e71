package com.t.x;

import android.app.Activity;

/**
 * Stand-in for an outside SDK's start call that Welcome makes; it does nothing.
 */
public class nf {
	public static void thna(Activity activity) {
	}
}
