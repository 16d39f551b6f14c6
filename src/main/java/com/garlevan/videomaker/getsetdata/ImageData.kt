package com.garlevan.videomaker.getsetdata

/** A picture on the device: its file and the name of the album (folder) it lies in. */
class ImageData {
    var imagePath: String? = null
    var folderName: String? = null
}
