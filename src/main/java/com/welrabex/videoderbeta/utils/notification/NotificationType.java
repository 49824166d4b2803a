/*
 * Names the notification kinds and maps each to a status-bar icon, a colour and whether it counts
 * as ongoing.
 */
package com.welrabex.videoderbeta.utils.notification;

import com.welrabex.videoderbeta.R;

public enum NotificationType {
	generic, downloading, complete, error, ffmpeg;
	
	private static final int colorOnGoing = 16033792;
	private static final int colorComplete = 2410796;
	private static final int colorInterrupted = 15012627;
	
	public int getIconResource(){
		switch (this){
			case generic:
				return R.drawable.ic_stat_generic;
            case downloading:
				return R.drawable.ic_stat_downloading;
			case complete:
				return R.drawable.ic_stat_complete;
			case error:
				return R.drawable.ic_stat_error;
			case ffmpeg:
				return R.drawable.ic_stat_ffmpeg;
		}
		// Needed because the switch has no default; every current constant returns earlier.
		return R.drawable.ic_stat_generic;
	}
	
	public boolean isOngoing(){
		// generic, downloading and ffmpeg count as ongoing; complete and error do not.
		return equals(downloading) || equals(ffmpeg) || equals(generic);
	}
	
	public int getColor(){
		switch (this){
			case generic:
				return colorOnGoing;
            case downloading:
				return colorOnGoing;
			case complete:
				return colorComplete;
			case error:
				return colorInterrupted;
		}
		// ffmpeg has no case above, so it reaches this line and gets the ongoing colour.
		return colorOnGoing;
	}
}
