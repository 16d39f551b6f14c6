/*
 * Wraps a public string and returns the last index of a character in it.
 */
package com.garlevan.videomaker.util;

public class StringIndexUtil
{
    public String string;

    public StringIndexUtil( String string )
    {
        this.string = string;
    }
    public int lastIndexOf( int ch )
    {
        return string.lastIndexOf( ch);
    }
}
