/*
 * Holds fourteen nullable strings for the download, unzip and copy stages plus a final done entry,
 * and makes them Parcelable by hand. writeToParcel writes the fields in declaration order, and
 * CREATOR.createFromParcel reads them back by position into the constructor, so both sequences
 * must change together.
 */
package com.garlevan.videomaker.ui.model

import android.os.Parcel
import android.os.Parcelable

data class DownloadStatus(
    var downloadStarted: String?,
    var downloadProgress: String?,
    var downloadComplete: String?,
    var downloadFailed: String?,
    var downloadTimeOut: String?,

    var unzipStarted: String?,
    var unzipProgress: String?,
    var unzipComplete: String?,
    var unzipFailed: String?,

    var copyingStarted: String?,
    var copyingProgress: String?,
    var copyingComplete: String?,
    var copyingFailed: String?,

    var allDone: String?

    ) : Parcelable {
    companion object CREATOR : Parcelable.Creator<DownloadStatus> {
        override fun createFromParcel(parcel: Parcel): DownloadStatus {
            // Each readString result fills the next constructor parameter in order, and a field
            // written as null is read back as null.
            return DownloadStatus(
                parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(), parcel.readString(),

                parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(),

                parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(),

                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<DownloadStatus?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Zero, because no file descriptors are among the parceled contents.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * flags is unused here; a new field needs a write here and a matching read in createFromParcel
     * at the same position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(downloadStarted)
        parcel.writeString(downloadProgress)
        parcel.writeString(downloadComplete)
        parcel.writeString(downloadFailed)
        parcel.writeString(downloadTimeOut)

        parcel.writeString(unzipStarted)
        parcel.writeString(unzipProgress)
        parcel.writeString(unzipComplete)
        parcel.writeString(unzipFailed)

        parcel.writeString(copyingStarted)
        parcel.writeString(copyingProgress)
        parcel.writeString(copyingComplete)
        parcel.writeString(copyingFailed)
        parcel.writeString(allDone)
    }
}
