/*
 * Names a mailbox by a string. Instances come only from the factory, and equals and hashCode both
 * follow the name, including a null name.
 */
package com.velrotro.spocket.xmessage;

public class XAddress {

	public static XAddress createAddressInfo(String name) {
		return new XAddress(name);
	}

	private String name;

	private XAddress(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		// Two addresses of one name are the same address.
		if (this == o) {
			return true;
		}
		if (!(o instanceof XAddress)) {
			return false;
		}
		XAddress other = (XAddress) o;
		// A null name equals only another null name, and no NullPointerException is thrown.
		return name == null ? other.name == null : name.equals(other.name);
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}
}
