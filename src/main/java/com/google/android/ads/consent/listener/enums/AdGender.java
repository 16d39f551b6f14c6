/*
 * Two genders, each carrying a fixed boxed integer code, 1 for male and 2 for female, which
 * getValue returns.
 */
package com.google.android.ads.consent.listener.enums;

public enum AdGender {
    /**
     * Male gender.
     */
    GENDER_MALE(1),
    /**
     * Female gender.
     */
    GENDER_FEMALE(2);


    public final Integer value;

    AdGender(final Integer value) {
        this.value = value;
    }

    public final Integer getValue() {
        return this.value;
    }
}
