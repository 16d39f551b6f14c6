/*
 * Holds the colors, fonts, corner radii, button labels and icon flag used to style a consent
 * dialog, as mutable public fields with getters and setters. The constructor fills defaults: fixed
 * hex colors for text, header, links and button, Roboto Regular for both fonts, and button labels
 * read from string resources. The header and the buttons each have a single-color and a
 * color-array form, and a flag for each records which of the two setters was called last, so
 * callers check isMultipleColors or isBtnMultipleColors before choosing a getter.
 */
package com.google.android.ads.consent.ui;

import android.content.Context;
import android.graphics.Color;

import com.google.android.ads.consent.R;

public final class UserConsentDialogStyle {
    // top of dialog

    public int cornerRadius;


    /**
     * Set only through setTopOfDialogBackgroundColors; it stays null until then, and its getter
     * throws NullPointerException while it is null.
     */
    public int[] topOfDialogBackgroundColors;
    /**
     * The button corner radius starts at 1, whereas cornerRadius keeps the int default 0 until
     * setDialogCornerRadius is called.
     */
    public int btnCornerRadius = 1;
    public int dialogTitleColor;
    /**
     * Always overwritten together with dialogTitleColor by setTopOfDialogTitleColor; it has no
     * setter of its own.
     */
    public int dialogImgBackColor;
    public String topOfDialogTitleFontPath;
    public String dialogContentFontPath;
    public int dialogTextColor;
    public int dialogBackgroundColor;
    public int topOfDialogBackgroundColor;
    public int dialogLinksColor;
    /**
     * True after setTopOfDialogBackgroundColors and false after setTopOfDialogBackgroundColor; it
     * defaults to false, so the single header color applies first.
     */
    public boolean multipleColors;
    public boolean btnMultipleColors;
    public String btnPersonalizedIAgreeText;
    public String btnNonPersonalizedDisagreeText;
    public String btnNonPersonalizedAgreeText;
    public int[] btnBackgroundColors;
    public int btnBackgroundColor;
    public int btnTextColor;
    /**
     * Defaults to false; only setDisplayIcon changes it.
     */
    public boolean displayIcon;

    public UserConsentDialogStyle(Context context) {
        // The title, image back, dialog background and button text default to opaque white.
        dialogTitleColor = Color.WHITE;
        dialogImgBackColor = Color.WHITE;
        dialogTextColor = Color.parseColor("#45494A"); // NO I18N
        dialogBackgroundColor = Color.WHITE;
        topOfDialogBackgroundColor = Color.parseColor("#293441"); // NO I18N
        dialogLinksColor = Color.parseColor("#2781D2"); // NO I18N
        // The check comes after the color defaults but before the resource lookups that need the
        // context; a null context throws NullPointerException.
        if (context == null) {
            throw new NullPointerException();
        }
        // Default button labels are resolved from string resources through this context, which is
        // not kept after the constructor returns.
        btnPersonalizedIAgreeText = context.getResources().getString(R.string.eu_consent_personalized_agree);
        btnNonPersonalizedDisagreeText = context.getResources().getString(R.string.btn_eu_consent_disagree);
        btnNonPersonalizedAgreeText = context.getResources().getString(R.string.eu_consent_non_personalized_agree);

        btnBackgroundColor = Color.parseColor("#0cc90c"); // NO I18N
        btnTextColor = Color.WHITE;
        // Both fonts default to the same asset path, and each is stored as a plain string that its
        // own setter replaces.
        topOfDialogTitleFontPath = "fonts/Roboto-Regular.ttf"; // NO I18N
        dialogContentFontPath = "fonts/Roboto-Regular.ttf"; // NO I18N
    }

    public final int getDialogCornerRadius() {
        return this.cornerRadius;
    }

    public final void setDialogCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }


    public final int[] getTopOfDialogBackgroundColors() {
        if (this.topOfDialogBackgroundColors == null) {
            throw new NullPointerException();
        }
        return this.topOfDialogBackgroundColors;
    }

    /**
     * Stores the array reference and switches the header to multi-color mode; a later
     * setTopOfDialogBackgroundColor switches the mode back without clearing the array.
     */
    public final void setTopOfDialogBackgroundColors(int[] colors) {
        this.topOfDialogBackgroundColors = colors;
        this.multipleColors = true;
    }

    public final int getBtnCornerRadius() {
        return this.btnCornerRadius;
    }

    public final void setBtnCornerRadius(int btnCornerRadius) {
        this.btnCornerRadius = btnCornerRadius;
    }

    public final int getTopOfDialogTitleColor() {
        return this.dialogTitleColor;

    }

    /**
     * Setting the title color also sets the image back color to the same value, so the two cannot
     * differ after this call.
     */
    public final void setTopOfDialogTitleColor(int dialogTitleColor) {
        this.dialogTitleColor = dialogTitleColor;
        this.dialogImgBackColor = dialogTitleColor;
    }

    public final int getDialogImgBackColor() {
        return this.dialogImgBackColor;
    }

    public final String getTopOfDialogTitleFont() {
        return this.topOfDialogTitleFontPath;

    }

    public final void setTopOfDialogTitleFont(String path) {
        this.topOfDialogTitleFontPath = path;
    }

    public final String getDialogContentFont() {
        return this.dialogContentFontPath;
    }

    public final void setDialogContentFont(String path) {
        this.dialogContentFontPath = path;

    }

    public final int getDialogContentTextColor() {
        return this.dialogTextColor;

    }

    public final void setDialogContentTextColor(int dialogTextColor) {
        this.dialogTextColor = dialogTextColor;

    }


    public final int getDialogBackgroundColor() {
        return this.dialogBackgroundColor;

    }

    public final void setDialogBackgroundColor(int dialogBackgroundColor) {
        this.dialogBackgroundColor = dialogBackgroundColor;

    }

    public final int getTopOfDialogBackgroundColor() {
        return this.topOfDialogBackgroundColor;
    }

    public final void setTopOfDialogBackgroundColor(int topOfDialogBackgroundColor) {
        this.topOfDialogBackgroundColor = topOfDialogBackgroundColor;
        this.multipleColors = false;
    }

    public final int getDialogLinksColor() {
        return this.dialogLinksColor;
    }

    public final void setDialogLinksColor(int dialogLinksColor) {
        this.dialogLinksColor = dialogLinksColor;
    }

    public final String getBtnPersonalizedIAgreeText() {
        return this.btnPersonalizedIAgreeText;
    }

    public final void setBtnPersonalizedIAgreeText(String text) {

        this.btnPersonalizedIAgreeText = text;
    }

    /**
     * Despite its name, this getter and the setter below read and write
     * btnNonPersonalizedDisagreeText.
     */
    public final String getBtnPersonalizedDisagreeText() {
        return this.btnNonPersonalizedDisagreeText;

    }

    public final void setBtnPersonalizedDisagreeText(String text) {
        this.btnNonPersonalizedDisagreeText = text;

    }

    public final String getBtnNonPersonalizedAgreeText() {
        return this.btnNonPersonalizedAgreeText;
    }

    public final void setBtnNonPersonalizedAgreeText(String text) {
        this.btnNonPersonalizedAgreeText = text;
    }


    /**
     * Throws NullPointerException until setBtnBackgroundColors has been called.
     */
    public final int[] getBtnBackgroundColors() {
        if (this.btnBackgroundColors == null) {
            throw new NullPointerException();
        }
        return this.btnBackgroundColors;
    }

    /**
     * This setter and setBtnBackgroundColor toggle btnMultipleColors, so the last one called
     * decides the mode: setBtnBackgroundColors(a) followed by setBtnBackgroundColor(c) leaves the
     * flag false while array a is still kept.
     */
    public final void setBtnBackgroundColors(int[] colors) {
        this.btnBackgroundColors = colors;
        this.btnMultipleColors = true;
    }

    public final int getBtnBackgroundColor() {
        return this.btnBackgroundColor;
    }


    public final void setBtnBackgroundColor(int btnBackgroundColor) {
        this.btnBackgroundColor = btnBackgroundColor;
        this.btnMultipleColors = false;

    }

    public final int getBtnTextColor() {
        return this.btnTextColor;
    }

    public final void setBtnTextColor(int btnTextColor) {
        this.btnTextColor = btnTextColor;
    }


    /**
     * Reflects only the most recent header color setter call, not whether the array is non-null.
     */
    public final boolean isMultipleColors() {
        return this.multipleColors;
    }

    public final boolean isBtnMultipleColors() {
        return this.btnMultipleColors;
    }

    public final boolean isDisplayIcon() {
        return this.displayIcon;

    }

    public final void setDisplayIcon(boolean displayIcon) {
        this.displayIcon = displayIcon;
    }
}
