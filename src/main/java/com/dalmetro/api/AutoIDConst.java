/*
 * Holds one package-private flag, AUTO_ID_ENABLED, fixed at true at compile time.
 */
package com.dalmetro.api;

public class AutoIDConst
{

	static final boolean AUTO_ID_ENABLED = true;
}
