package com.fenvavio.utils.bfutils;

import com.fenvavio.utils.config.ProductConfiguration;
import com.fenvavio.utils.general.Utils;
import com.fenvavio.utils.xmlparser.AbstractXMLElement;

/**
 * Gives a product key either from ProductConfiguration codes by index or from the System element
 * of the KS file by id.
 */
public class SecbfKS {

	/**
	 * A reversible byte transform. Encrypting swaps bytes within 4-byte words, then XORs each byte
	 * with its index. Decrypting does the same steps in reverse order.
	 */
	private static class MakeKeys {

		private static byte[] convertToBytes(byte[] bytes, boolean encrypt) {
			if (encrypt) {
				return encryptBytes(bytes);
			}
			else {
				return decryptBytes(bytes);
			}
		}
		public static byte[] convertToBytes(final String hex, final boolean encrypt) {
			final byte[] bytes = BinConverter.convert(hex);
			return convertToBytes(bytes, encrypt);
		}
		private static byte[] decryptBytes(byte[] bytes) {
			// The XOR step writes into the array passed in; only the swap produces a new array.
			byte newBytes[] = bytes;
			for (int i = 0; i < bytes.length; i++) {
				newBytes[i] = mungle(newBytes[i], i);
			}
			newBytes = swapBytes(newBytes, 4);
			return newBytes;
		}

		private static byte[] encryptBytes(byte[] bytes) {
			byte newBytes[] = swapBytes(bytes, 4);
			for (int i = 0; i < bytes.length; i++) {
				newBytes[i] = mungle(newBytes[i], i);
			}
			return newBytes;
		}
		private static byte mungle(byte b, int i) {
			// XOR with the low 8 bits of the index undoes itself. For example, 0x10 at index 3
			// becomes 0x13 and back again.
			return (byte) ((b ^ (byte) i));
		}

		/**
		 * Swap the bytes to get the order right. 
		 * 
		 * @param wordSize word size for swapping
		 * @return swapped array 
		 */
		public static byte[] swapBytes(byte[] buffer, int wordSize) {
			byte[] swapBuffer = new byte[buffer.length];

			// Whole words are reversed one by one, and a trailing partial word is reversed on its
			// own. For example, length 6 with word size 4 turns 1 2 3 4 5 6 into 4 3 2 1 6 5.
			int size = buffer.length - (buffer.length % wordSize);
			
			for (int j = 0; j < size; j += wordSize) {
				for (int i = 0; i < wordSize; i++) {
					int index = j + wordSize - (i & (wordSize - 1)) - 1;
					swapBuffer[i+j] = buffer[index];
				}
			}
			
			int remain = buffer.length - size;
			for (int j = 0; j < remain; j++)
				swapBuffer[size + j] = buffer[buffer.length - j - 1];
			
			
			return swapBuffer;
		}
	}
	

	/**
	 * Shared by all instances and loaded on the first getProperty. It stays null when the file has
	 * zero or several System elements, so loading is tried again on later calls.
	 */
	private static KSElement system = null;
	
	public static final int XME_BYTES = 0;
	public static final int FREEDOM_CODE = 1;
	
	public static final String DNA_LONG = "key"; //$NON-NLS-1$

	public static final String DNA_CDM = "cdm_path"; //$NON-NLS-1$
	public static final String DNA_START = "start_date"; //$NON-NLS-1$
	public static final String DNA_END = "end_date"; //$NON-NLS-1$
	
	public static String getDNAShort() {
		// Picks a property name by platform: Linux and macOS are split by 32 and 64 bit, and every
		// other OS uses one name.
		return (Utils.isLinux() ? (Utils.is64bit() ? "hashlinux64" : "hashlinux") : (Utils.isMacOSX() ? (Utils.is64bit() ? "hashosx64" : "hashMac") : "hash")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Index where the code originates
	 */
	private final int index;
	private String id = null;
	private final boolean convert;

	/**
	 * Crypto key for a specific product
	 * @param index code index
	 */
	public SecbfKS (final int index) {
		this(null, index, true);
	}


	/**
	 * Crypto key for a specific product
	 */
	public SecbfKS (final String id) {
		this(id, -1, true);
	}

	/**
	 * Crypto key for a specific product
	 * @param id
	 * @param convert
	 */
	public SecbfKS (final String id, boolean convert) {
		this(id, -1, convert);
	}


	/**
	 * Crypto key for a specific product
	 * @param id
	 * @param index
	 * @param convert
	 */
	private SecbfKS (final String id, final int index, boolean convert) {
		if (id != null) {
			// Ids are kept in lower case, so properties are looked up under the lower-case form.
			this.id = id.toLowerCase();
		}

		this.index = index;
		this.convert = convert;
	}


	/**
	 * Decode the hex string
	 * @param string
	 * @return the decoded string
	 */
	private String convert (final String string) {
		if (string == null) {
			return new String();
		}

		// Trims, parses the hex, undoes the MakeKeys transform and builds a String in the platform
		// default charset.
		return new String(MakeKeys.convertToBytes(BinConverter.convert(string.trim()), false));
	}

	/**
	 * Returns the SecBF key for the product
	 * @return the SecBF key for the product
	 */
	public byte[] getBytes() {
		// Instances built from an id have index -1 and get an empty key.
		if (index == -1) {
			return new byte[0];
		}

		return MakeKeys.convertToBytes(ProductConfiguration.getCode(index), false);
	}

	/**
	 * Returns the unique identifier associated with this KS.
	 * @return the unique identifier associated with this KS.
	 */
	public String getId() {
		return id;
	}

	private String getProperty(final String prop)
		throws Exception
	{
		if (SecbfKS.system == null) {
			final Object[] root = KSElementManager.getDefault().parse();
			final Object systems[] = AbstractXMLElement.findType(root, KSElement.TYPE_SYSTEM);
			if (systems.length == 1) {
				SecbfKS.system = (KSElement) systems[0];
			}
		}

		String value = null;

		if ((SecbfKS.system != null) && (prop != null)) {
			value = SecbfKS.system.getProperty(prop);
		}

		return value;
	}

	/**
	 * Returns the SecBF key for the product
	 * @return the SecBF key for the product
	 */
	public String getString() throws Exception {
		// A null id or a missing property gives null, and with convert false the stored text is
		// returned as is.
		final String property = getProperty(id);
		if (property == null || !convert) {
			return property;
		}

		return convert(property);
	}

}
