package com.fenvavio.utils.bfutils;

import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Class SecbfOutputStream
 * 
 * Blowfish-based encryption stream - using SecbfBasePlus
 * 
 *          The first 8 bytes in the message has to be a clear text
 *          initialiization vector.  After that, the rest of the message is a Blowfish
 *          message encrypted using the IV.  This stream should be closed after writing
 *          the very last byte! - in case of padding
 */
public class SecbfOutputStream
	extends OutputStream
{
	OutputStream os;

	SecbfBasePlus bfc;

	byte buf_in[];
	byte buf_out[];
	int bytes_in_buf;
	
	/**
	 * ofs and len select the key bytes that are hashed. The SHA-1 digest keys the cipher, not the
	 * key itself, and the digest copy is zeroed once the cipher holds it.
	 */
	void init (final byte[] key, final int ofs, final int len, final OutputStream os) throws IOException {
		this.os = os;
		this.bytes_in_buf = 0;

		SecbfSHA1 sh = new SecbfSHA1();

		//calculate a sha1 hash of the key
		sh.update(key, ofs, len);
		sh.finalize();

		final byte[] ckey = sh.getDigest();
		sh.clear();

		//set up the Bf encryptor
		bfc = new SecbfBasePlus(ckey, 0, ckey.length);
		Arrays.fill(ckey, 0, ckey.length, (byte) 0);

		/*
		 * Starting a new message - we need an initialization vector -
		 * 8 random bytes at the beggining of the message
		 */
		buf_in = new byte[8];
		buf_out = new byte[8];
		// get some random data
		final SecureRandom srnd = new SecureRandom();
		// A fresh random 8-byte IV is written in clear before any ciphertext and also seeds the
		// CBC chaining. buf_in is then reused as the plaintext block.
		srnd.nextBytes(buf_in);

		//write them to the stream
		this.os.write(buf_in, 0, buf_in.length);
		
		// initialize 
		bfc.setCBCIV(buf_in, 0);
	}

	/**
	 * Blowfish-based encryption stream
	 * @param key
	 * @param ofs
	 * @param len
	 * @param os
	 * @throws IOException
	 */
	public SecbfOutputStream (final byte[] key, final int ofs, final int len, final OutputStream os) throws IOException {
		init(key, ofs, len, os);
	}

	protected int encryptBuffer () {
		return bfc.encrypt(buf_in, 0, buf_out, 0, buf_in.length);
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
		// A second close does nothing.
		if (os == null) {
			return;
		}

		/*
		 * so - we may have a partially filled buffer at this point
		 * time for some padding - a whole block of padding is written
		 * if the buffer is empty
		 */
			final byte pad_val = (byte) (buf_in.length - bytes_in_buf);
			while (bytes_in_buf < buf_in.length) {
				buf_in[bytes_in_buf] = pad_val;
				bytes_in_buf++;
			}
			this.encryptBuffer();
			// write one whole block to stream
			os.write(buf_out, 0, buf_out.length);
		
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
