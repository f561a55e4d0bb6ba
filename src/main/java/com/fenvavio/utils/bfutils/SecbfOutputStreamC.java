package com.fenvavio.utils.bfutils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Class SecbfOutputStreamC
 * 
 * Blowfish-based encryption stream - using SecbfBase
 * 
 *          Each 8 byte block is encrypted on its own, with the bytes of every
 *          4 byte word swapped before and after encryption.  This stream should be closed after writing
 *          the very last byte! - in case of padding
 */
public class SecbfOutputStreamC
	extends OutputStream
{
	OutputStream os;

	SecbfBase bfc;

	byte buf_in[];
	byte buf_out[];
	int bytes_in_buf;
	
	/**
	 * The whole key goes straight to SecbfBase without hashing, and no IV is written.
	 */
	void init (final byte[] key, final int ofs, final int len, final OutputStream os) throws IOException {
		this.os = os;
		this.bytes_in_buf = 0;

		// set up the Bf encryptor
		bfc = new SecbfBase(key, 0, key.length);

		/*
		 * 8 byte block buffers
		 */
		buf_in = new byte[8];
		buf_out = new byte[8];
	}

	/**
	 * Blowfish-based encryption stream
	 * @param key
	 * @param ofs
	 * @param len
	 * @param os
	 * @throws IOException
	 */
	public SecbfOutputStreamC (final byte[] key, final int ofs, final int len, final OutputStream os) throws IOException {
		init(key, ofs, len, os);
	}

    /**
     * Reverses the byte order within each 4-byte word.
     */
    private byte [] byteSwap(byte [] buffer) {
    	// The length must be a multiple of 4, which holds for the 8-byte blocks here.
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


	
	
	protected int encryptBuffer () {
		// The input is swapped within each 4-byte word before encryption and the output swapped
		// back, the mirror of SecbfInputStreamC.decryptBuffer.
		int val =  bfc.encrypt(byteSwap(buf_in), 0, buf_out, 0, buf_in.length);

		System.arraycopy(byteSwap(buf_out), 0, buf_out, 0, buf_in.length);
		return val;
		
	}

	@Override
	public void write (final int val) throws IOException {
		// Bytes collect in buf_in. Every 8th byte encrypts the block, writes 8 bytes and resets
		// the count.
		bytes_in_buf++;
		/**
		 * Block cipher algorithm needs padding for the last bytes which don't fill a whole block.
		 * This is why we can't just encrypt/output every new incoming byte,
		 * we need to wait until the 'last' one.
		 */
		if (bytes_in_buf < buf_in.length) {
			buf_in[bytes_in_buf - 1] = (byte) val;
			/**
			 * Input buffer has not been filled up yet - no need to encrypt buf_in yet
			 */
		} else {
			buf_in[bytes_in_buf - 1] = (byte) val;
			// buffer full
			bytes_in_buf = 0;
			this.encryptBuffer();
			// write one whole block to stream
			os.write(buf_out, 0, buf_out.length);
			/**
			 * No padding now - there was enough
			 */
		}
	}

	@Override
	public void close () throws IOException {
		if (os == null) {
			return;
		}

		// Only a partial block is padded, using spaces (32), and nothing is added when the length
		// is a multiple of 8. For example, 10 bytes written give 16 bytes out, with the last 6
		// decrypting as spaces.
		if (bytes_in_buf != 0) {
			/*
			 * so - we have a partially filled buffer at this point
			 * time for some padding with spaces
			 */
			while (bytes_in_buf < buf_in.length) {
				buf_in[bytes_in_buf] = 32;
				bytes_in_buf++;
			}
			this.encryptBuffer();
			// write one whole block to stream
			os.write(buf_out, 0, buf_out.length);
		}
		os.close();
		os = null;
		bfc.cleanUp();
	}

	@Override
	public void flush () throws IOException {
		// Only passes through; a partly filled block is not written before close.
		os.flush();
	}
}
