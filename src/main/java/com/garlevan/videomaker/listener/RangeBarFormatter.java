/*
 * Single method that maps one string value to a formatted string.
 */
package com.garlevan.videomaker.listener;

public interface RangeBarFormatter {
    String format(String value);
}
