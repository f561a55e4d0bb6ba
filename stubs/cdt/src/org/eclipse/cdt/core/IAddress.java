// Stand-in for Eclipse CDT's IAddress (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core;

import java.math.BigInteger;

public interface IAddress {
	BigInteger getValue();
}
