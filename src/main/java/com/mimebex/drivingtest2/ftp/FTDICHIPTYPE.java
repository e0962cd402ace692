/*
 * Declares six chip type constants in a package-private enum.
 */
package com.mimebex.drivingtest2.ftp;

enum FTDICHIPTYPE {

	FT232RL, FT2232C, FT232H, FT2232D, FT2232HL, FT4232HL;
}
