/*
 * One lazily created shared instance holds an integer error code per thread, so setLastError and
 * getLastError only see the calling thread's value.
 */
package com.elvoro.xenta.util;

public class ErrorManager{
	private static ErrorManager mInstance = null;
	private ThreadLocal<Integer> mThreadLocal = new ThreadLocal<Integer>();

	public static synchronized ErrorManager getInstace()
	{
		if(mInstance==null)
		{
			mInstance = new ErrorManager();
		}
		return mInstance;
	}
	
	public void setLastError(int err)
	{
		mThreadLocal.set(err);
	}
	
	public int getLastError()
	{
		 // Unboxing throws NullPointerException when this thread has never called setLastError.
		 return mThreadLocal.get();
	}
	
	public static String getErrorString( int lastError )
	{
		return null;
	}
}
