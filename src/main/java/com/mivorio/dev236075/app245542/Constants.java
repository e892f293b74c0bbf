/*
 * Memberless class; the package-visible byte constructor just delegates to the private one.
 */
package com.mivorio.dev236075.app245542;

public final class Constants
{
	private Constants()
	{
	}
	
	Constants(byte paramByte)
	{
		this();
	}
}
