package com.google.android.ads.consent.listener.enums;

/**
 * Ratings are declared from least to most restrictive (all ages, 10, 13, 18), so ordinal order
 * follows that age ladder.
 */
public enum AdContentRating {
    /**
     * or universal	rated G. is suitable for ages all ages.
     */
    G,

    /**
     * rated PG. is suitable for ages 10 and up for ads involving fictional violence.
     */
    PG,

    /**
     * rated T. is suitable for ages 13 and up for ads involving simulated gambling and
     * fictional violence.
     */
    T,

    /**
     * rated MA. is suitable only for ages 18 and up for ads involving mature themes,
     * such as sexual content or profane language.
     */
    MA
}
