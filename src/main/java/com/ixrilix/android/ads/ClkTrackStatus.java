package com.ixrilix.android.ads;

/**
 * EIdle is the state that start() resets the click loop to.
 */
public enum ClkTrackStatus {
	ESendClkTrack, ESendThdClkTrack, ESendBtnClkTrack, ESendBtnThdClkTrack, ESendShrinkFSClkTrack,
	ESendShrinkFSThdClkTrack, ESendVideoClkTrack, ESendVideoThdClkTrack, ESendVideoCloseClkTrack,
	ESendVideoCloseThdClkTrack, ESendFullScreenClkTrack, ESendFullScreenClkThdTrack, ESendFullScreenCloseTrack, EIdle
}
