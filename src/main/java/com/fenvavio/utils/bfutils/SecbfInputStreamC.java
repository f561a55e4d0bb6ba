/*
 * Decrypts a stream of 8-byte blocks with SecbfBase, reversing the bytes of each 4-byte word
 * before and after each block is decrypted. read serves bytes from buf and calls fillBuffer
 * whenever buf is used up. fillBuffer peeks one byte past each block to detect the end, then drops
 * the cipher, and read treats the dropped cipher as the end of the stream.
 */
package com.fenvavio.utils.bfutils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Construct a SecBF input stream.
 */
public class SecbfInputStreamC
	extends InputStream
{
	PushbackInputStream is;
	SecbfBase bfc;
	byte buf[];
	int bufpos;
	/**
	 * The unread bytes of buf run from bufpos up to bufcount, and read refills buf when bufpos
	 * reaches bufcount.
	 */
	int bufcount;

	/**
	 * Construct an input stream
	 * 
	 * @param key
	 * @param ofs
	 * @param len
	 * @param is
	 * @throws IOException 
	 */
	public SecbfInputStreamC (final byte[] key, final int ofs, final int len, final InputStream is) throws IOException {
		init(key, ofs, len, is);
	}

	
	/**
	 * Reverses the byte order within each 4-byte word.
	 */
	private byte [] byteSwap(byte [] buffer) {
		int wordSize = 4;
		
		byte[] swapBuffer = new byte[buffer.length];

		int size = buffer.length;
		
		for (int j = 0; j < size; j += wordSize) {
			for (int i = 0; i < wordSize; i++) {
				int index = j + wordSize - (i & (wordSize - 1)) - 1;
				swapBuffer[i+j] = buffer[index];
			}
		}
		
		return swapBuffer;
	}




	@Override
	public void close () throws IOException {
		if (is != null) {
			is.close();
			is = null;
		}
	}

	
	private void decryptBuffer () {
		bfc.decrypt(byteSwap(buf), 0, buf, 0, buf.length);
		System.arraycopy(byteSwap(buf), 0, buf, 0, buf.length);
	}

	
	/**
	 * Input whose length is not a multiple of 8 ends in a partial block, which raises an
	 * IOException here.
	 */
	void fillBuffer () throws IOException {
		// read next block of data
		int val;

		final int c = buf.length;
		for (int i = 0; i < c; i++) {
			if (-1 == (val = is.read()))
				throw new IOException(Messages.getString("SecbfInputStreamC.0")); //$NON-NLS-1$
			buf[i] = (byte) (val);
		}
		decryptBuffer();
		// A byte that is found is pushed back, so the next fillBuffer reads it as the first byte
		// of its block.
		if (-1 == (val = is.read())) {
			bfc.cleanUp();
			bfc = null;
		} else {
			is.unread(val);
			bufcount = buf.length;
		}
		bufpos = 0;
	}

	
	void init (final byte[] key, final int ofs, final int len, final InputStream is) throws IOException {
		bufcount = 0;
		bufpos = 0;
		this.is = new PushbackInputStream(new BufferedInputStream(is));
		bfc = new SecbfBase(key, 0, key.length);
		buf = new byte[8];
	}

	
	@Override
	public int read () throws IOException {
		while (bufcount <= bufpos) {
			if (bfc == null) {
				return -1;
			}
			fillBuffer();
		}
		final int ch = (int) buf[bufpos++] & 0xff;
		return ch;
	}
}
