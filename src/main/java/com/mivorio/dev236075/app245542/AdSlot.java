/*
 * Base for an ad slot, holding a fixed id and name; each subclass supplies the interstitial
 * helper.
 */
package com.mivorio.dev236075.app245542;

abstract class AdSlot
{
    final int slotId;
    final String slotName;

    public AdSlot(int slotId, String slotName)
    {
        this.slotId = slotId;
        this.slotName = slotName;
    }

    abstract InterstitialHelperBase getInterstitialHelper();
}
