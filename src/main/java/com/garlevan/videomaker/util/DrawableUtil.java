/*
 * Resets a drawable to the empty state set, leaving a null drawable untouched.
 */
package com.garlevan.videomaker.util;

import android.graphics.drawable.Drawable;

public class DrawableUtil
{
    public final static int[] EMPTY_STATE = new int[] {};

    public static void clearState( Drawable drawable )
    {
        if ( null != drawable ) drawable.setState( EMPTY_STATE );
    }

}
