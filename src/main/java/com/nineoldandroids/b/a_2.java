package com.nineoldandroids.b;

import android.view.View;

public final class a_2 {

	public static float a(View view) {
		// When the flag is set, read the position through the wrapper instead of the view.
		if (com.nineoldandroids.view.animation.AnimatorProxy.NEEDS_PROXY) {
			return com.nineoldandroids.view.animation.AnimatorProxy.wrap(view).getX();
		}
		// Otherwise read the view directly; getX() is left plus translationX.
		return a_3.a(view);
	}

	public static float b(View view) {
		if (com.nineoldandroids.view.animation.AnimatorProxy.NEEDS_PROXY) {
			return com.nineoldandroids.view.animation.AnimatorProxy.wrap(view).getY();
		}
		return a_3.b(view);
	}

	private static final class a_3 {
		static float a(View view) {	return view.getX(); 	}
		static float b(View view) {	return view.getY(); 	}
	}

}
