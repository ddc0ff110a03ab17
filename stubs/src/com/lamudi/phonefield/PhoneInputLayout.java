// Stand-in for the phone-field library's PhoneInputLayout, which cannot be had from a registry:
// a LinearLayout holding one EditText for a phone number, read and checked with libphonenumber.
package com.lamudi.phonefield;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

public class PhoneInputLayout extends LinearLayout {
    /** Region used when no known default country is set: the app's shops are in Kenya. */
    private static final String FALLBACK_REGION = "KE";

    private final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    private final EditText editText;
    private String defaultCountry = FALLBACK_REGION;

    public PhoneInputLayout(Context context) {
        this(context, null);
    }

    public PhoneInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setHint(int resId) {
        editText.setHint(resId);
    }

    /** ISO 3166 code such as "ke"; an empty or unknown code leaves the Kenyan fallback. */
    public void setDefaultCountry(String countryCode) {
        String region = countryCode == null ? "" : countryCode.trim().toUpperCase(Locale.US);
        defaultCountry = phoneUtil.getSupportedRegions().contains(region) ? region : FALLBACK_REGION;
    }

    public void setError(String error) {
        editText.setError(error);
    }

    /** The typed number in E.164 (e.g. "+254711000001"), or the typed text when it is no number. */
    public String getPhoneNumber() {
        Phonenumber.PhoneNumber number = parse();
        if (number == null) {
            return editText.getText().toString().trim();
        }
        return phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    public boolean isValid() {
        Phonenumber.PhoneNumber number = parse();
        return number != null && phoneUtil.isValidNumber(number);
    }

    /** Numbers starting with "+" are read as international; others in the default country. */
    private Phonenumber.PhoneNumber parse() {
        try {
            return phoneUtil.parse(editText.getText().toString(), defaultCountry);
        } catch (NumberParseException e) {
            return null;
        }
    }
}
