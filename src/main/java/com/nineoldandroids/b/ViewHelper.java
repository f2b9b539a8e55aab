/*
 * Reads a view's x and y position, going through AnimatorProxy when its NEEDS_PROXY flag is set
 * and otherwise asking the View itself through the nested Honeycomb helper.
 */
package com.nineoldandroids.b;

import android.view.View;

public final class ViewHelper {

	public static float getX(View view) {
		if (com.nineoldandroids.view.animation.AnimatorProxy.NEEDS_PROXY) {
			return com.nineoldandroids.view.animation.AnimatorProxy.wrap(view).getX();
		}
		return Honeycomb.getX(view);
	}

	public static float getY(View view) {
		if (com.nineoldandroids.view.animation.AnimatorProxy.NEEDS_PROXY) {
			return com.nineoldandroids.view.animation.AnimatorProxy.wrap(view).getY();
		}
		return Honeycomb.getY(view);
	}

	/**
	 * Holds the direct View calls, reached only when no proxy is needed.
	 */
	private static final class Honeycomb {
		static float getX(View view) {	return view.getX(); 	}
		static float getY(View view) {	return view.getY(); 	}
	}

}
