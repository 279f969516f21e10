/*
 * Keeps one shared class loader that reads classes from the bpmclasses folder under the working
 * directory and can also define classes straight from byte arrays. getInstance builds it on first
 * use, and clearCache drops it so that the next call builds a new one.
 */
package com.taobao.tbbpm.process.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * 动态编译java代码类加载器
 * 
 */
public class BpmClassLoader extends URLClassLoader {
	/**
	 * 动态编译为class的路径
	 */
	public static final String CLASS_OUTPUT = "bpmclasses" + File.separator;
	private static volatile BpmClassLoader m_instance = null;

	public static BpmClassLoader getInstance() {
		// The outer check avoids taking the lock once the loader exists. The inner check stops two
		// threads that both passed the outer check from each building one.
		if (m_instance == null) {
			try {
				synchronized (BpmClassLoader.class) {
					if (m_instance == null) {
						URL url = new URL("file:///" + System.getProperty("user.dir") + File.separator + CLASS_OUTPUT);
						m_instance = new BpmClassLoader(new URL[] { url }, BpmClassLoader.class.getClassLoader());
					}
				}
			} catch (MalformedURLException ex) {
				throw new RuntimeException(ex);
			}
		}
		return m_instance;
	}

	/**
	 * 清空缓存
	 */
	public static void clearCache() {
		m_instance = null;
	}

	public BpmClassLoader(URL[] url, ClassLoader parent) {
		super(url, parent);
	}

	/**
	 * 定义class
	 */
	public Class<?> defineClassSelf(String name, byte[] b, int off, int len) {
		// defineClass is protected in ClassLoader, so this public wrapper lets callers define
		// classes from generated bytes.
		return defineClass(name, b, off, len);
	}
}
