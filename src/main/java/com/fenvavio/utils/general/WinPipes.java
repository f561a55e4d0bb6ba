/*
 * Loads the native pipe library only on Windows and exposes named-pipe calls through it.
 * PipeInputStream wraps a pipe handle so stream reads go through the native ReadFile.
 */
package com.fenvavio.utils.general;

import java.io.IOException;
import java.io.InputStream;

public class WinPipes {
	static {
		if(Utils.isWindows())
			System.loadLibrary("libWin32Pipes");
	}

	public native static int CreateNamedPipeA(String name, int openMode, int pipeMode, int maxInstances, int outBufferSize, int inBufferSize, int defaultTimeout, int securityAttributes);
	public native static boolean CloseHandle(int handle);
	public native static boolean ConnectNamedPipe(int handle, int overlapped);
	public native static boolean DisconnectNamedPipe(int handle);
	public native static int GetLastError();
	public native static byte[] ReadFile(int handle, int iNumberOfBytesToRead);
	
	// helper for java streaming input
	static class PipeInputStream extends InputStream
	{
		private int hnd;
		
		public PipeInputStream(int hnd)
		{
			this.hnd = hnd;
		}

		@Override
		public int read() throws IOException 
		{
			// Requests one byte; a null or empty result means end of stream, and the 0xFF mask
			// yields 0..255 so a byte of -1 is not mistaken for end of stream.
			byte[] aRes = ReadFile(hnd, 1);
			
			if(aRes == null || aRes.length < 1)
				return -1;
			else
				return aRes[0] & 0xFF;
		}

		@Override
		public int read(byte b[], int off, int len) throws IOException
		{
		    if (b == null) 
		    {
			    throw new NullPointerException();
			}
		    else if (off < 0 || len < 0 || len > b.length - off) 
		    {
				throw new IndexOutOfBoundsException();
		    } 
		    else if (len == 0) 
		    {
				return 0;
		    }

		    // The native call may return fewer than len bytes. The returned array's own length is
		    // what gets copied and reported, and null is reported as end of stream.
		    byte[] aRes = ReadFile(hnd, len);
		    
		    if(aRes != null)
		    {
		    	int lenRead = aRes.length;
		    	System.arraycopy(aRes, 0, b, off, lenRead);
		    	return lenRead;
		    }
		    else
		    {
		    	return -1;
		    }
		}
		

		/** 
		 * @return 1024 to simulate endless stream
		 */
		@Override
		public int available() throws IOException {
			return 1024;
		}
	}
}
