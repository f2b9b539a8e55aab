package com.norvino.fruits.plus;

import android.graphics.Color;

/**
 * App constant values
 */
public interface AppConstants {

	Boolean enabled = true;

	/**
	 * Form-mail endpoint that e-mail receivers of forms are posted to (FormView); the system
	 * property "formmail.url" points runs and tests at another host.
	 */
	String FORM_MAIL_URL = "https://dashboard.formmail.example/api/v.1/email/post";

	/**
	 * Color utils
	 */
	interface ColorUtils {

		/**
		 * Link color
		 */
		int accentColor = Color.parseColor("#1a0dab");
		/**
		 * Highlight color
		 */
		int highlightColor = Color.parseColor("#f7e051");

		static boolean isDefaultThemeColor(String themeColor) {
			// Null, blank or "#313131" in any letter case count as the default colour; other
			// spellings of the same colour do not match.
			return themeColor == null || themeColor.trim().length() == 0 || "#313131".equalsIgnoreCase(themeColor);
		}

		static boolean isWhiteThemeColor(String themeColor) {
			// Same test for white: only "#FFFFFF" in any case matches, so "#FFF" does not; null
			// and blank also count as white.
			return themeColor == null || themeColor.trim().length() == 0 || "#FFFFFF".equalsIgnoreCase(themeColor);
		}

	}

}
