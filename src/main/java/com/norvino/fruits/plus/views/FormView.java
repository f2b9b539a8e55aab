/*
 * Builds an on-screen form from a FormBuilder's components, checks the required fields, and then
 * either hands the values to another screen or uploads them as a multipart HTTP POST. buildForm
 * creates one child view per component and stores each input widget on its component with
 * setValue. When submit is tapped, validateForm reads each stored widget, turns it into a plain
 * result (text, list of checked labels, node or image URIs) and saves it with setResult. postForm
 * only reads those saved results, so validation must run first. The upload runs on an AsyncTask: a
 * progress indicator is shown, postForm runs in the background, and a dialog reports whether the
 * reply text equals "Done!".
 */
package com.norvino.fruits.plus.views;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatTextView;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.afollestad.aesthetic.Aesthetic;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.orhanobut.logger.Logger;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.norvino.fruits.plus.AppConstants;
import com.norvino.fruits.plus.AppQurApplication;
import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.AppHelper;
import com.norvino.fruits.plus.models.Action;
import com.norvino.fruits.plus.models.FormBuilder;
import com.norvino.fruits.plus.models.FormComponent;
import com.norvino.fruits.plus.models.NodeItem;
import com.norvino.fruits.plus.utils.ActionUtils;
import com.norvino.fruits.plus.utils.ThemeUtils;
import com.norvino.fruits.plus.utils.AnalyticsTracker;
import com.norvino.fruits.plus.utils.TextViewHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import id.zelory.compressor.Compressor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FormView extends LinearLayout {
    /**
     * Connect, write and read each have a limit of 300 seconds, which leaves room for uploads that
     * include several compressed images.
     */
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(300, TimeUnit.SECONDS)
            .writeTimeout(300, TimeUnit.SECONDS)
            .readTimeout(300, TimeUnit.SECONDS)
            .build();

    public FormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The title, each component and the submit button are stacked top to bottom in the order
        // buildForm adds them.
        setVerticalOrientation();
    }

    public FormView(Context context) {
        this(context, null, 0);
    }

    private void setVerticalOrientation()
    {
        setOrientation(LinearLayout.VERTICAL);
    }

    public void buildForm(final FormBuilder formBuilder) {
        //Name
        addView(createTextView(formBuilder.getName(), 22), defaultLayoutParams());

        //Components
        for (FormComponent formComponent: formBuilder.getComponents()) {
            // Components that are null or have no type get no view and no value, so validateForm
            // skips them as well.
            if (formComponent == null || formComponent.getComponentType() == null) {
                continue;
            }
            final FormComponent.ComponentType componentType = formComponent.getComponentType();

            switch (componentType) {
                case LABEL:
                    addView(createLabel(formComponent.label()), defaultLayoutParams());
                    break;
                case EDITBOX:
                    addView(createTextInput(formComponent), defaultLayoutParams());
                    break;
                case CHECKBOX:
                    addView(createCheckBoxGroup(formComponent), defaultLayoutParams());
                    break;
                case DROPDOWN:
                    // A required dropdown with exactly one option has no real choice, so it is
                    // shown as a disabled text field already filled with that option.
                    // createTextInput has already stored its EditText as the component value,
                    // which is what makes the cast below work.
                    if (formComponent.isRequired() && formComponent.getOptions().size() == 1) {
                        final TextInputLayout dropdownTil = createTextInput(formComponent);
                        ((EditText) formComponent.getValue()).setText(formComponent.getOptions().get(0));
                        ((EditText) formComponent.getValue()).setEnabled(false);
                        addView(dropdownTil, defaultLayoutParams());
                        break;
                    }
                    addView(createDropdown(formComponent), defaultLayoutParams());
                    break;
                case RADIOBUTTON:
                    addView(createRadioGroup(formComponent), defaultLayoutParams());
                    break;
                case IMAGE:
                    // An image picker is stored directly as the component value; validateForm
                    // reads its URI list only when the list is non-empty.
                    final ImageSelectView imageSelectView = new ImageSelectView(getContext());
                    imageSelectView.setLabel(formComponent.label());
                    imageSelectView.setFocusable(true);
                    addView(imageSelectView, defaultLayoutParams());
                    formComponent.setValue(imageSelectView);
                    break;
                case SELECTED_NODE:
                    final NodeItem selectedNode = NodeItem.selected();
                    // When no node is selected, continue skips to the next component without
                    // adding a view or value, so validateForm never checks this component even if
                    // it is required.
                    if (selectedNode == null) {
                        continue;
                    }
                    final SelectedNodeView selectedNodeView = new SelectedNodeView(getContext());
                    selectedNodeView.setLabel(formComponent.label());
                    selectedNodeView.setFocusable(true);
                    addView(selectedNodeView, defaultLayoutParams());
                    formComponent.setValue(selectedNodeView);
                    break;
            }
        }

        //Submit button
        final AppCompatButton submitButton = new AppCompatButton(getContext());
        submitButton.setText(formBuilder.getSubmit());
        submitButton.setTextSize(20);
        submitButton.setTextColor(ThemeUtils.tintColor);
        // Reads the current accent colour once to set the button background, then disposes the
        // subscription, so later theme changes do not recolour the button.
        Aesthetic.get().colorAccent().subscribe(submitButton::setBackgroundColor).dispose();
        // The left margin is computed in dp from the screen width. For example, a 720px-wide
        // screen that px2dp turns into 360dp gives 360/2 - 50 = 130dp on the left, with 15dp on
        // the right.
        addView(submitButton, createLayoutParams((SizeUtils.px2dp(ScreenUtils.getScreenWidth()) / 2) - 50, 10, 15, 40));
        submitButton.setOnClickListener((v) -> onSubmitClicked(formBuilder, v));
    }

    private void onSubmitClicked(FormBuilder formBuilder, View v) {
        // validateForm also stores each component's result; both branches below depend on those
        // results.
        if (!validateForm(formBuilder)) {
            return;
        }

        final String receiver = formBuilder.getReceiver();
        // Hand the values over to another screen instead of sending them
        if (receiver != null && receiver.startsWith("screen://")) {
            try {
                Object result;
                final Map<String, Object> resultMap = new LinkedHashMap<>();
                for (FormComponent formComponent: formBuilder.getComponents()) {
                    result = formComponent.getResult();
                    if (formComponent.getResult() instanceof NodeItem) {
                        result = "node://" + ((NodeItem)result).getCode();
                    } else if (formComponent.getValue() instanceof ImageSelectView) {
                        ImageSelectView imageSelectView = (ImageSelectView)formComponent.getValue();
                        final List<Object> paths = new ArrayList<>();
                        if ((imageSelectView.getUriList() != null) && (imageSelectView.getUriList().size() > 0)) {
                            for (Uri uri: imageSelectView.getUriList()) {
                                paths.add(uri.getPath());
                            }
                        }
                        result = paths;
                    }
                    resultMap.put(formComponent.pureLabel(), result);
                }
                // The values are stored before the current screen is closed and before the
                // receiving screen action is triggered, so the receiver can read them when it
                // opens.
                FormBuilder.setLastFormValues(resultMap);
                AppQurApplication.getCurrentActivity().onBackPressed();
                ActionUtils.consumeAction(Action.screen(receiver), true);
                return;
            } catch (Exception e) {
                // Any failure while building or passing the values is only logged, and control
                // then falls through to sendForm.
                Logger.e(e, e.getMessage());
            }
        }
        sendForm(formBuilder);
    }

    /**
     * Checks the components in form order and stops at the first required one whose result
     * AppHelper.isEmptyValue treats as empty: it shows an alert, focuses that widget and returns
     * false. Results of earlier components are already stored at that point, and later ones keep
     * their previous results.
     */
    boolean validateForm(FormBuilder formBuilder) {
        Object result;
        for (FormComponent formComponent: formBuilder.getComponents()) {
            if ((formComponent == null) || (formComponent.getValue() == null)) {
                continue;
            }
            // Reset for each component, so a widget type not handled below gives a null result.
            result = null;

            // Covers plain text inputs and also the dropdown and date fields, because those are
            // EditText subclasses too.
            if (formComponent.getValue() instanceof EditText) {
                result = ((EditText) formComponent.getValue()).getText().toString();
            }
            else if (formComponent.getValue() instanceof RadioGroup) {
                final RadioGroup radioGroup = (RadioGroup) formComponent.getValue();
                // Only one RadioButton can be checked in a RadioGroup, so the first checked one
                // found is the answer. If none is checked, the result stays null.
                for (int i=0; i<radioGroup.getChildCount(); i++) {
                    if (radioGroup.getChildAt(i) instanceof RadioButton) {
                        RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
                        if (radioButton.isChecked()) {
                            result = radioButton.getText().toString();
                            break;
                        }
                    }
                }
            }
            else if (formComponent.getValue() instanceof List) {
                final List<String> checkBoxesValues = new ArrayList<>();
                final List listValues = (List)formComponent.getValue();
                for (Object listValue: listValues) {
                    if (listValue instanceof CompoundButton) {
                        final CompoundButton button = (CompoundButton) listValue;
                        if (button.isChecked()) {
                            checkBoxesValues.add(button.getText().toString());
                        }
                    }
                }
                // When no box is checked the result becomes null instead of an empty list, so a
                // required checkbox group fails validation. Two boxes checked gives a list of two
                // label texts.
                result = (checkBoxesValues.size() > 0) ? checkBoxesValues: null;
            }
            else if (formComponent.getValue() instanceof SelectedNodeView) {
                result = ((SelectedNodeView) formComponent.getValue()).getNodeItem();
            }
            else if (formComponent.getValue() instanceof ImageSelectView) {
                ImageSelectView imageSelectView = (ImageSelectView)formComponent.getValue();
                if ((imageSelectView.getUriList() != null) && (imageSelectView.getUriList().size() > 0)) {
                    result = imageSelectView.getUriList();
                }
            }

            if (formComponent.isRequired() && AppHelper.isEmptyValue(result)) {
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.form_dialog_alert)
                        .setMessage(R.string.form_dialog_fill_required_fields)
                        .setCancelable(true)
                        .setPositiveButton(R.string.dialog_close, (d, which) -> dismissRequiredFieldsDialog(d, which))
                        .show();
                // Focus moves to the widget that failed so the user can see which field needs
                // input.
                if (formComponent.getValue() instanceof View) {
                    ((View) formComponent.getValue()).requestFocus();
                }
                return false;
            }
            // Saved here for onSubmitClicked and postForm, which read getResult instead of reading
            // the widgets again.
            formComponent.setResult(result);
        }
        return true;
    }

    private static void dismissRequiredFieldsDialog(DialogInterface d, int which) {
        d.dismiss();
    }

    @SuppressLint("StaticFieldLeak")
    void sendForm(FormBuilder formBuilder) {
        final String receiver = formBuilder.getReceiver();
        // A null receiver and a receiver that is only whitespace are both rejected before any
        // network work or analytics event.
        if ((receiver == null) || (receiver.trim().length() == 0)) {
            AppHelper.buildAlertDialog(getContext(),
                    "Error",
                    "Receiver doesn't provided.",
                    "Close",
                    (d, which) -> dismissEmptyReceiverDialog(d, which),
                    null,
                    null);
            return;
        }
        // The receiver must pass RegexUtils as an email address or as a URL. postForm later checks
        // the email case again to choose the endpoint and to add the extra receiver part.
        final boolean RX_EMAIL = RegexUtils.isEmail(formBuilder.getReceiver());
        final boolean RX_URL = RegexUtils.isURL(formBuilder.getReceiver());
        if (!RX_EMAIL && !RX_URL) {
            AppHelper.buildAlertDialog(getContext(),
                    "Error",
                    "Provided receiver is incorrect.",
                    "Close",
                    (d, which) -> dismissInvalidReceiverDialog(d, which),
                    null,
                    null);
            return;
        }

        AnalyticsTracker.trackEvent("SEND FORM", formBuilder.getName(), receiver);

        // An anonymous AsyncTask keeps a reference to this view until it finishes; the lint
        // warning about that is suppressed on the method.
        new AsyncTask<FormBuilder,Void,String>() {

            @Override
            protected String doInBackground(FormBuilder[] formBuilders) {
                // Runs on a background thread, so postForm must not touch the view hierarchy
                // beyond reading context and resources.
                return sendBuilders(formBuilders);
            }

            @Override
            protected void onPostExecute(String s) {
                showResult(s);
            }

            @Override
            protected void onPreExecute() {
                try {
                    // A failure to show the progress indicator is only logged and does not stop
                    // the upload.
                    AppQurApplication.getBaseActivity().showProgress("Sending...");
                } catch (Exception e) {
                    Logger.e(e, e.getMessage());
                }
            }

            protected String sendBuilders(FormBuilder[] formBuilders) {
                return postForm(formBuilders[0]);
            }

            protected void showResult(String s) {
                try {
                    Log.i("FormView", "------------->s=" + s);
                    AppQurApplication.getBaseActivity().hideProgress();
                    // Success is decided only by the reply text: "Done!" in any letter case counts
                    // as submitted, and any other body, including the error string from postForm,
                    // counts as not submitted.
                    final String message = "Done!".equalsIgnoreCase(s) ? getResources().getString(R.string.form_submitted) : getResources().getString(R.string.form_not_submitted);
                    IconicsDrawable iconBuilder = "Done!".equalsIgnoreCase(s) ?
                            new IconicsDrawable(getContext())
                                    .icon(FontAwesome.Icon.faw_check_circle)
                                    .color(Color.parseColor("#045b38")) :
                            new IconicsDrawable(getContext())
                                    .icon(FontAwesome.Icon.faw_times_circle)
                                    .color(Color.parseColor("#d61c00"));
                    // Both icons get the same 22dp size and 2dp padding, whichever one was chosen.
                    iconBuilder = iconBuilder.sizeDp(22).paddingDp(2);

                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.form_submission)
                            .setMessage(message)
                            .setIcon(iconBuilder)
                            .setCancelable(true)
                            .setPositiveButton(R.string.dialog_close, (d, which) -> dismissResultDialog(s, d, which))
                            .show();
                } catch (Exception e) {
                    Logger.e(e, e.getMessage());
                }
            }

            private void dismissResultDialog(String s, DialogInterface d, int which) {
                try {
                    // Only a successful submission closes the form screen; after a failure the
                    // dialog closes and the filled form stays open for another try.
                    if ("Done!".equalsIgnoreCase(s)) {
                        AppQurApplication.getCurrentActivity().onBackPressed();
                    }
                } catch (Exception e) {
                    Log.e("FormView", "sendForm()", e);
                }
                d.dismiss();
            }
        }.execute(formBuilder);
    }

    private static void dismissEmptyReceiverDialog(DialogInterface d, int which) {
        d.dismiss();
    }

    private static void dismissInvalidReceiverDialog(DialogInterface d, int which) {
        d.dismiss();
    }

    /**
     * Posts the stored results as a multipart form and returns the reply body text, "Done!" when
     * the reply has no body, or an error string when the request fails or the status is not
     * successful. It runs on the AsyncTask's background thread.
     */
    String postForm(FormBuilder formBuilder) {
        final boolean IS_RX_EMAIL = RegexUtils.isEmail(formBuilder.getReceiver());
        Response response = null;
        ResponseBody responseBody = null;

        File fileImagesDir = new File(getContext().getExternalFilesDir(null), "images");
        // The images folder is deleted and created again on every upload, so compressed copies
        // from an earlier submission do not build up there.
        if (fileImagesDir.exists()) {
            FileUtils.delete(fileImagesDir);
        }
        fileImagesDir.mkdirs();

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // The device-info part is built by AppHelper, with a flag set when the receiver is an
        // email address.
        multipartBuilder.addFormDataPart("dfo", AppHelper.buildDeviceInfo(true, IS_RX_EMAIL));
        multipartBuilder.addFormDataPart("form-name", formBuilder.getName());
        multipartBuilder.addFormDataPart("app-name", AppUtils.getAppName());

        // Email receivers are posted to the shared form-mail endpoint, so the address travels in
        // the body. URL receivers need no such part.
        if (IS_RX_EMAIL) {
            multipartBuilder.addFormDataPart("receiver", formBuilder.getReceiver());
        }

        // Counts every component, including labels, so field numbers follow form position starting
        // at 1. The third component gives parts "field_3" and "field_3_value".
        int i = 0;

        for (FormComponent formComponent : formBuilder.getComponents()) {
            Log.i("FormView", "--------------->LABEL=" + formComponent.pureLabel() + "; Result=" + formComponent.getResult());
            i++;

            if (formComponent.getComponentType() == FormComponent.ComponentType.IMAGE) {
                multipartBuilder.addFormDataPart("field_" + i, formComponent.pureLabel());
                // A null result, for example from an optional field left empty, is sent as the
                // literal "<EMPTY>" instead of leaving the part out.
                if (formComponent.getResult() == null) {
                    multipartBuilder.addFormDataPart("field_" + i + "_value", "<EMPTY>");
                } else {
                    List<Uri> imgUriList = (List<Uri>) formComponent.getResult();
                    for (Object rawUri: imgUriList) {
                        // Items that are not Uri instances are skipped, so a result holding
                        // something other than URIs gives no file parts.
                        if (!(rawUri instanceof Uri)) {
                            continue;
                        }
                        Uri imgUri = (Uri)rawUri;
                        String mimeType = getContext().getContentResolver().getType(imgUri);
                        String fileName;
                        // The content resolver supplies the MIME type. When it cannot tell the
                        // type, the file is labelled image/png.
                        if (mimeType == null) {
                            mimeType = "image/png";
                        }
                        File file = new File(imgUri.getPath());

                        try {
                            // Each image is scaled to fit within 1024x1024 at quality 85 and
                            // written into the images folder. If compression throws IOException,
                            // the uncompressed file at the URI path is uploaded instead.
                            file = new Compressor(getContext())
                                    .setMaxWidth(1024).setMaxHeight(1024)
                                    .setQuality(85)
                                    .setDestinationDirectoryPath(fileImagesDir.getPath())
                                    .compressToFile(file);
                        } catch (IOException e) {
                            Log.e("FormView", e.getMessage());
                        }

                        fileName = FileUtils.getFileName(file);
                        // Every image of one field is added under the same name "field_N_value[]",
                        // so a field with three images sends three parts with that name.
                        multipartBuilder.addFormDataPart("field_" + i + "_value[]", fileName, RequestBody.create(MediaType.parse(mimeType), file));
                    }
                }
            } else {
                multipartBuilder.addFormDataPart("field_" + i, formComponent.pureLabel());
                if (formComponent.getResult() == null) {
                    multipartBuilder.addFormDataPart("field_" + i + "_value", "<EMPTY>");
                } else {
                    // Non-image results are sent as the text from pureResult; a checkbox list, for
                    // example, goes through that conversion.
                    multipartBuilder.addFormDataPart("field_" + i + "_value", formComponent.pureResult());
                }
            }
        }

        MultipartBody multipartBody = multipartBuilder.build();

        // The same millisecond timestamp goes out as the "time" header and is the input for both
        // the "key" and "hash" headers, so all three describe one request.
        final String time = String.valueOf(System.currentTimeMillis());
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.addHeader("package", AppQurApplication.getInstance().getPackageName());
        requestBuilder.addHeader("versionCode", ""+ AppUtils.getAppVersionCode());
        requestBuilder.addHeader("versionName", AppUtils.getAppVersionName());
        requestBuilder.addHeader("time", time);
        requestBuilder.addHeader("key", AppHelper.base64XorEncode(time));
        requestBuilder.addHeader("hash", AppHelper.md5XorEncode(time));
        // Email receivers go to the form-mail endpoint (AppConstants.FORM_MAIL_URL unless the
        // "formmail.url" property is set), with the address sent as the "receiver" part.
        // Any other receiver gets the form posted to its own URL.
        try {
            if (IS_RX_EMAIL) {
                requestBuilder.url(System.getProperty("formmail.url", AppConstants.FORM_MAIL_URL));
            } else {
                requestBuilder.url(formBuilder.getReceiver());
            }
            Request request = requestBuilder
                    .post(multipartBody)
                    .build();

            response = httpClient.newCall(request).execute();
            // A non-2xx status is turned into an IOException, so it goes through the same catch
            // and ends in the error string.
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }

            responseBody = response.body();
            if (responseBody == null) {
                // A missing body is treated as success, the same as a body that reads "Done!".
                return "Done!";
            }

            return responseBody.string();
        } catch (Exception e) {
            Logger.e(e, e.getMessage());
        } finally {
            // Both the response and its body are closed on every path, including after the body
            // has been read into the returned string.
            if (response != null) {
                response.close();
            }
            if (responseBody != null) {
                responseBody.close();
            }
        }
        return "Some error while sending.";
    }

    public LinearLayout.LayoutParams defaultLayoutParams() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are given in dp and converted to pixels: 10dp on the sides and 5dp above and
        // below each component.
        layoutParams.setMargins(SizeUtils.dp2px(10), SizeUtils.dp2px(5), SizeUtils.dp2px(10), SizeUtils.dp2px(5));
        return layoutParams;
    }

    /**
     * Arguments are in dp. Negative values, as used for check boxes and radio buttons, move a view
     * left past the container's edge.
     */
    public LinearLayout.LayoutParams createLayoutParams(int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(SizeUtils.dp2px(left), SizeUtils.dp2px(top), SizeUtils.dp2px(right), SizeUtils.dp2px(bottom));
        return layoutParams;
    }

    private AppCompatTextView createLabel(String label) {
        return createTextView(label, 18);
    }

    private AppCompatTextView createTextView(String text, int size) {
        final AppCompatTextView label = new AppCompatTextView(getContext());
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        // Link clicks are enabled only when the text looks like it contains an HTML anchor; other
        // labels keep the default movement handling.
        if (text.contains("<a")) {
            label.setMovementMethod(LinkMovementMethod.getInstance());
        }
        TextViewHelper.setHtmlText(label, text);
        return label;
    }

    /**
     * Builds the text field, sets input behaviour from the component's input type, and stores the
     * inner EditText as the component value, which validateForm reads as text.
     */
    private TextInputLayout createTextInput(final FormComponent formComponent) {
        final TextInputLayout textInputLayout = new TextInputLayout(getContext());
        final TextInputEditText textInput = new TextInputEditText(getContext());
        textInput.setHint(formComponent.label());
        textInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        if (formComponent.getInputType() == FormComponent.InputType.NUMBER) {
            textInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (formComponent.getInputType() == FormComponent.InputType.TEXTAREA) {
            // Text areas start at three lines, do not submit on Enter, and scroll inside the
            // field. Top gravity keeps the text at the top when the field is taller than its
            // content.
            textInput.setMinLines(3);
            textInput.setSingleLine(false);
            textInput.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            textInput.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            textInput.setVerticalScrollBarEnabled(true);
            textInput.setMovementMethod(ScrollingMovementMethod.getInstance());
            textInput.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);

            textInputLayout.setGravity(Gravity.TOP);
            textInput.setGravity(Gravity.TOP);
        } else if (formComponent.getInputType() == FormComponent.InputType.DATE) {
            textInput.setInputType(InputType.TYPE_CLASS_DATETIME);
            textInput.setCompoundDrawables(null, null, new IconicsDrawable(getContext()).icon(FontAwesome.Icon.faw_calendar_alt).color(Color.DKGRAY).sizeDp(22), null);
            textInput.setOnClickListener(v -> showDatePicker(textInput, v));
            // Date fields are not focusable, so tapping opens the date picker instead of the
            // keyboard and the text can only be set from the picker.
            textInput.setFocusable(false);
        } else {
            textInput.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        formComponent.setValue(textInput);
        textInputLayout.addView(textInput, -1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return textInputLayout;
    }

    private void showDatePicker(final TextInputEditText textInput, View v) {

        final Calendar calendar = Calendar.getInstance();
        final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        try {
            // Starts the picker at the date already in the field. If the field is empty or its
            // text does not match dd/MM/yyyy, parsing fails and the calendar keeps today's date.
            calendar.setTime(dateFormatter.parse(textInput.getText().toString()));
        } catch (Exception ignored) {
        }

        final int year = calendar.get(Calendar.YEAR);
        // Calendar months count from 0, and DatePickerDialog uses the same numbering, so the value
        // is passed through without adjustment.
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);

        final Locale defaultLocale = getResources().getConfiguration().locale;
        // If there is no locale, or the language is "us" with no country, the default locale for
        // the whole process is set to US before the dialog is built.
        if ((defaultLocale == null) || ("us".equals(defaultLocale.getLanguage()) && AppHelper.isBlankString(defaultLocale.getCountry()))) {
            Locale.setDefault(Locale.US);
        }

        new DatePickerDialog(
                getContext(),
                (view, selectedYear, selectedMonth, dayOfMonth) -> {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(Calendar.YEAR, selectedYear);
                    newDate.set(Calendar.MONTH, selectedMonth);
                    newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    // The field is written with the same dd/MM/yyyy formatter that showDatePicker
                    // parses with, so reopening the picker starts at the chosen date.
                    updateDateText(textInput, dateFormatter, newDate);
                },
                year,
                month,
                day)
                .show();
    }

    private static void updateDateText(TextInputEditText textInput, SimpleDateFormat dateFormatter, Calendar newDate) {
        textInput.setText(dateFormatter.format(newDate.getTime()));
    }

    /**
     * The component value is the list of check boxes, not the container, which sends validateForm
     * to its List branch to collect the texts of checked boxes.
     */
    public ViewGroup createCheckBoxGroup(final FormComponent formComponent) {
        LinearLayout checkBoxGroup = new LinearLayout(getContext());
        checkBoxGroup.setOrientation(LinearLayout.VERTICAL);

        AppCompatTextView checkGroupLabel = new AppCompatTextView(getContext());
        checkGroupLabel.setTextSize(18);
        checkGroupLabel.setTextColor(Color.GRAY);
        checkGroupLabel.setText(formComponent.label());
        checkBoxGroup.addView(checkGroupLabel, createLayoutParams(2, 0, 0, 10));

        List<AppCompatCheckBox> appCompatCheckBoxes = new ArrayList<>();
        for (String option : formComponent.getOptions()) {
            AppCompatCheckBox checkBox = new AppCompatCheckBox(getContext());
            checkBox.setText(option);
            checkBox.setTextSize(18);
            appCompatCheckBoxes.add(checkBox);
            // Each check box gets a -4dp left margin and 10dp below it, inside a vertical
            // container under a grey 18sp label.
            checkBoxGroup.addView(checkBox, createLayoutParams(-4, 0, 0, 10));
        }

        formComponent.setValue(appCompatCheckBoxes);

        return checkBoxGroup;
    }

    /**
     * Only the inner RadioGroup is stored as the value, so validateForm scans its children for the
     * checked button; the label stays outside it in the container.
     */
    public ViewGroup createRadioGroup(final FormComponent formComponent) {
        LinearLayout radioGroupContainer = new LinearLayout(getContext());
        radioGroupContainer.setOrientation(LinearLayout.VERTICAL);

        AppCompatTextView radioGroupLabel = new AppCompatTextView(getContext());
        radioGroupLabel.setTextSize(18);
        radioGroupLabel.setTextColor(Color.GRAY);
        radioGroupLabel.setText(formComponent.label());
        radioGroupContainer.addView(radioGroupLabel, createLayoutParams(2, 0, 0, 5));

        RadioGroup radioGroup = new RadioGroup(getContext());
        for (String option : formComponent.getOptions()) {
            AppCompatRadioButton radioButton = new AppCompatRadioButton(getContext());
            radioButton.setText(option);
            radioButton.setTextSize(18);
            radioGroup.addView(radioButton, createLayoutParams(-3, 0, 0, 10));
        }

        formComponent.setValue(radioGroup);

        radioGroupContainer.addView(radioGroup, defaultLayoutParams());

        return radioGroupContainer;
    }

    public View createDropdown(final FormComponent formComponent) {
        final TextInputLayout dropdownTil = new TextInputLayout(getContext());
        final TextInputEditText dropdownTv = new TextInputEditText(getContext());

        dropdownTv.setHint(formComponent.label());
        dropdownTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Not focusable, so the keyboard never opens; taps go to the options dialog, and the
        // chosen option becomes the field text that validateForm reads.
        dropdownTv.setFocusable(false);
        dropdownTv.setInputType(InputType.TYPE_CLASS_TEXT);
        dropdownTv.setCompoundDrawables(null, null, new IconicsDrawable(getContext()).icon(FontAwesome.Icon.faw_angle_down).color(Color.GRAY).sizeDp(18).paddingDp(4), null);
        dropdownTv.setOnClickListener((v) -> showOptionsDialog(formComponent, dropdownTv, v)
        );

        formComponent.setValue(dropdownTv);

        dropdownTil.addView(dropdownTv, -1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return dropdownTil;
    }

    private void showOptionsDialog(FormComponent formComponent, TextInputEditText textInputEditText, View v) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle(formComponent.getLabel());
        final ArrayAdapter arrayAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, formComponent.getOptions());
        ListView listView = new ListView(getContext());
        listView.setAdapter(arrayAdapter);
        alertDialogBuilder.setView(listView);
        // The dialog is created before the item listener is set so that the listener can dismiss
        // it once a choice is made.
        final AlertDialog alertDialog = alertDialogBuilder.create();
        listView.setOnItemClickListener((parent, view, position, id) -> selectOption(textInputEditText, arrayAdapter, alertDialog, parent, view, position, id));
        alertDialog.show();
    }

    private static void selectOption(TextInputEditText textInputEditText, ArrayAdapter arrayAdapter, AlertDialog alertDialog, AdapterView parent, View view, int position, long id) {
        // The item at the tapped position is taken from the same adapter the list shows, so the
        // text matches the option string exactly.
        textInputEditText.setText((CharSequence) arrayAdapter.getItem(position));
        alertDialog.dismiss();
    }
}
