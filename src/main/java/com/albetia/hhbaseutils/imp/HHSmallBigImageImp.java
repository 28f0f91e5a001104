/*
 * Four sizes of one picture; HHImageBrowerActivity shows the big one, else the default one.
 */
package com.albetia.hhbaseutils.imp;

/**
 * 同一张图片的各个尺寸的地址
 */
public interface HHSmallBigImageImp {
	String getDefaultImage();

	String getThumbImage();

	String getBigImage();

	String getSourceImage();
}
