package com.jaltatia.sce.runtime.connectivity.ws.holders;

/** The holder of a string array as the service's client generator writes it. */
public final class ArrayOf_xsd_stringHolder implements javax.xml.rpc.holders.Holder {
	public String[] value;
}
