package com.elvoro.xenta.playback;

import com.elvoro.xenta.devicemanager.Channel;

import java.util.ArrayList;

/**
 * The playback choice shared by PlaybackSelFragment and PlayerPlaybackFragment: the channel, the
 * start time, the files the last search found and which of them plays. The fragments read it on
 * the UI thread and on the device thread.
 */
public class PlaybackSelInfo {
	private Channel mChannel;
	private PlaybackCalendarInfo mCalendarInfo = new PlaybackCalendarInfo();
	private ArrayList<Channel.PlayBackFile> mFiles = new ArrayList<Channel.PlayBackFile>();
	private int mFileIndex = -1;

	public synchronized Channel getChannel() {
		return mChannel;
	}

	/**
	 * A new channel drops the files found for the old one.
	 */
	public synchronized void setChannel(Channel channel) {
		if (mChannel != channel) {
			mChannel = channel;
			mFiles = new ArrayList<Channel.PlayBackFile>();
			mFileIndex = -1;
		}
	}

	public synchronized PlaybackCalendarInfo getCalendarInfo() {
		return mCalendarInfo;
	}

	public synchronized ArrayList<Channel.PlayBackFile> getFiles() {
		return mFiles;
	}

	public synchronized void setFiles(ArrayList<Channel.PlayBackFile> files) {
		mFiles = files;
		mFileIndex = -1;
	}

	public synchronized int getFileIndex() {
		return mFileIndex;
	}

	public synchronized void setFileIndex(int fileIndex) {
		mFileIndex = fileIndex;
	}

	/**
	 * The file that plays, or null when none is picked.
	 */
	public synchronized Channel.PlayBackFile getSelFile() {
		if (mFileIndex < 0 || mFileIndex >= mFiles.size()) {
			return null;
		}
		return mFiles.get(mFileIndex);
	}
}
