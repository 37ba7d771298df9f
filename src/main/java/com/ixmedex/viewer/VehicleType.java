/*
 * Five vehicle kind constants, named like the Visualization image prefixes.
 */
package com.ixmedex.viewer;

enum VehicleType
{
	BUS,
	CRATE,
	FIA,
	SEDAN,
	SUV
};
