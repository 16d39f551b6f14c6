package com.garlevan.videomaker.enums

/** Which kind of native ad AdsManager asks for. */
enum class AdDisplayMode {
    AppInstallAd,
}
