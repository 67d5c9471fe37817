// Stand-in for org.teleal.cling.model.types.UnsignedIntegerFourBytesDatatype (Cling 1.x): the
// UPnP "ui4" type.
package org.teleal.cling.model.types;

public class UnsignedIntegerFourBytesDatatype {
	/** Throws NumberFormatException for text that is not a number in 0..4294967295. */
	public Long valueOf(String s) {
		long value = Long.parseLong(s.trim());
		if (value < 0 || value > 0xFFFFFFFFL)
			throw new NumberFormatException("Not a ui4 value: " + s);
		return value;
	}
}
