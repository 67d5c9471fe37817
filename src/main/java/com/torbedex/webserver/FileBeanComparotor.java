/*
 * Orders FileBean objects by title using String.compareTo, which is case-sensitive and throws on a
 * null title.
 */
package com.torbedex.webserver;

import com.torbedex.rcplayer.bean.FileBean;

import java.util.Comparator;

public class FileBeanComparotor implements Comparator<FileBean> {
	@Override
	public int compare(FileBean lhs, FileBean rhs) {
		return lhs.title.compareTo(rhs.title);
	}
}
