package com.zenvirix.baicaihui.constant;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.albetia.hhbaseutils.InputUtils;

/**
 * 
 * 文件路径常量
 *
 */
public class StoragePaths {
	/**
	 * Root is fixed once, when the class loads. It uses external storage when a card is present
	 * and the app data path otherwise. It always ends in "/" so file and folder names can be
	 * appended.
	 */
	@SuppressLint("SdCardPath")
	private static String getRootDir() {
        if(InputUtils.hasSdCard()){
            //有内存卡，
            return  Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"BaiCaiHui"+"/";
        }else{
            //无卡，用data下面
            return "/data/data/com.zenvirix.baicaihui/BaiCaiHui/";
        }
	}
	// 根目录
	public static final String rootDir = getRootDir();
	// 软件路径
	public static final String apkPath = rootDir + "BaiCaiHui.apk";
	// 缓存单独图片路径
	public static final String imageDir = getRootDir() + "saveImage/";
	// log日志路径
	public static final String logDir = getRootDir() + "log/";
}
