/*
 * Enumerates five logo positions with int flags 0 to 4, and getLogoType turns a flag back into its
 * position.
 */
package com.talvetra.gamesdk.util;

public enum MDKLogoPlaceType
{

	MDKLogoPlaceLeftUpper(0), MDKLogoPlaceLeftLower(1), MDKLogoPlaceRightUpper(2), MDKLogoPlaceRightLower(3), MDKLogoPlaceLeftCenter(4);

	private int	flag;

	private MDKLogoPlaceType(int flag)
	{
		this.flag = flag;
	}

	public int getFlag()
	{
		return flag;
	}

	public static MDKLogoPlaceType getLogoType(int type)
	{

		// Flags 0 to 3 pick their corner. Every other value, such as 4 but also -1 or 7, yields
		// MDKLogoPlaceLeftCenter rather than an error.
		return type == MDKLogoPlaceLeftUpper.flag ? MDKLogoPlaceLeftUpper : type == MDKLogoPlaceLeftLower.flag ? MDKLogoPlaceLeftLower
				: type == MDKLogoPlaceRightUpper.flag ? MDKLogoPlaceRightUpper : type == MDKLogoPlaceRightLower.flag ? MDKLogoPlaceRightLower : MDKLogoPlaceLeftCenter;
	}
}
