package com.nineoldandroids.b;

import android.view.View;

public final class a_2 {

	public static float a(View view) {
		// When the flag is set, read the position through the wrapper instead of the view.
		if (com.nineoldandroids.b.a.a_2.a) {
			return com.nineoldandroids.b.a.a_2.a(view).m();
		}
		// Otherwise read the view directly; getX() is left plus translationX.
		return a_3.a(view);
	}

	public static float b(View view) {
		if (com.nineoldandroids.b.a.a_2.a) {
			return com.nineoldandroids.b.a.a_2.a(view).n();
		}
		return a_3.b(view);
	}

	private static final class a_3 {
		static float a(View view) {	return view.getX(); 	}
		static float b(View view) {	return view.getY(); 	}
	}

}
