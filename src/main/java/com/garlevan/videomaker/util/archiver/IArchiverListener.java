/*
 * Callback contract through which archive extraction reports start, progress, completion and
 * failure.
 */
package com.garlevan.videomaker.util.archiver;

public interface IArchiverListener
{
    public void onStartArchiver();
    public void onProgressArchiver(int current, int max);
    public void onEndArchiver();
    public void onErrorArchiver(Object e);
}
