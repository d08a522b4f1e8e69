/*
 * Mutable data holder with three public fields and no behaviour.
 */
package com.manager.android.idm.download;

public class BandwidthConsumer {
    public long usedBandwidth;
    public int slowMilisecond;
    public int consumerID;
}
