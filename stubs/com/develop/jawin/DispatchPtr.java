/*
 * Stand-in for Jawin's DispatchPtr: a pointer to a COM object, and the base of
 * every typed pointer in stubs/. Part of the working replacement for the Jawin
 * COM bridge, which needs Windows.
 */
package com.develop.jawin;

import java.lang.reflect.InvocationTargetException;

public class DispatchPtr {

	/** The object behind the pointer: a jsoup node or list of nodes */
	public final Object peer;

	/** The browser control the object belongs to */
	public final DispatchPtr host;

	public DispatchPtr(Object peer, DispatchPtr host) {
		this.peer = peer;
		this.host = host;
	}

	/** A typed pointer over the same object as pointer, refused when the object lacks its interface */
	protected DispatchPtr(DispatchPtr pointer, boolean supported) throws COMException {
		this(pointer.peer, pointer.host);
		if (!supported) {
			throw new COMException("No such interface supported: " + getClass().getName());
		}
	}

	/**
	 * Return the given interface over the same object; each typed pointer's
	 * constructor refuses an object that does not have its interface.
	 */
	public Object queryInterface(Class type) throws COMException {
		try {
			return type.getConstructor(DispatchPtr.class).newInstance(this);
		} catch (InvocationTargetException ex) {
			if (ex.getCause() instanceof COMException) {
				throw (COMException) ex.getCause();
			}
			throw new COMException(String.valueOf(ex.getCause()));
		} catch (ReflectiveOperationException ex) {
			throw new COMException("No such interface supported: " + type.getName());
		}
	}
}
