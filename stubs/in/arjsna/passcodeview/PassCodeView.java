// Stand-in for the unserved passcodeview library: a LinearLayout holding one numeric, password-style
// EditText. Its length is limited to the optional res-auto attribute "digits" (an int, default 6).
// Each change the user types goes to the OnTextChangeListener; setPassCode sets the text without
// telling the listener; setError(true) colours the text red until the user types again.
package in.arjsna.passcodeview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

public class PassCodeView extends LinearLayout {

    /** Told the whole entered text on every change the user makes. */
    public interface TextChangeListener {
        void onTextChanged(String text);
    }

    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";
    private static final int ERROR_COLOR = Color.RED;

    private final AppCompatEditText editText;
    private final ColorStateList normalTextColors;
    private TextChangeListener listener;
    private boolean settingText;
    private boolean error;

    public PassCodeView(Context context) {
        this(context, null);
    }

    public PassCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PassCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int digits = attrs != null ? attrs.getAttributeIntValue(RES_AUTO, "digits", 6) : 6;
        if (digits <= 0) {
            digits = 6;
        }

        editText = new AppCompatEditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(digits)});
        editText.setGravity(Gravity.CENTER);
        editText.setEms(digits);
        editText.setSingleLine(true);
        normalTextColors = editText.getTextColors();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (settingText) {
                    return;
                }
                if (error) {
                    setError(false);
                }
                if (listener != null) {
                    listener.onTextChanged(s.toString());
                }
            }
        });
        addView(editText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnTextChangeListener(TextChangeListener listener) {
        this.listener = listener;
    }

    /** Sets the text; the listener is not told. */
    public void setPassCode(String passCode) {
        settingText = true;
        try {
            editText.setText(passCode);
            editText.setSelection(editText.getText() != null ? editText.getText().length() : 0);
        } finally {
            settingText = false;
        }
    }

    public String getPassCodeText() {
        return editText.getText() != null ? editText.getText().toString() : "";
    }

    /** Shows (true) or clears (false) the error state. */
    public void setError(boolean error) {
        this.error = error;
        if (error) {
            editText.setTextColor(ERROR_COLOR);
            ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(ERROR_COLOR));
        } else {
            editText.setTextColor(normalTextColors);
            ViewCompat.setBackgroundTintList(editText, null);
        }
    }
}
