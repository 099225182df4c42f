package com.ixrilix.android.ads;

/**
 * The request loop's states: EIdle until start(), which sets EReceiveAd.
 */
public enum RecvAdStatus {
	EReceiveAd, EGetShrinkFSImgMaterial, EGetImgMaterial, ESendImpTrack, ESendThdImpTrack, ERefreshAd,
	ESendShrinkFSImpTrack, ESendShrinkFSThdImpTrack, ESendVideoStartedImpTrack, ESendVideoStartedThdImpTrack,
	ESendVideoEndedImpTrack, ESendVideoEndedThdImpTrack, ESendFullScreenStartedTrack, ESendFullScreenImpTrack,
	ESendFullScreenThdImpTrack, ESendFullScreenEndedTrack, EIdle
}
