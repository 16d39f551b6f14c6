package unnamed

import com.google.android.gms.ads.AdSize

/** The banner sizes some screens hand to AdMobHandler.Builder.setAdViewSize. */
object AdSizes {
    @JvmField val AD_VIEW_SIZE: AdSize = AdSize.SMART_BANNER
}

object AdViewSizes {
    @JvmField val AD_VIEW_SIZE: AdSize = AdSize.SMART_BANNER
}

object AdViewSize {
    @JvmField val DEFAULT: AdSize = AdSize.SMART_BANNER
}
