package com.fenvavio.utils.general;

import com.fenvavio.utils.general.software.xml.SoftwarePackage;

/**
 * Used for holding two software package objects together.
 */
public record SoftwarePackageUpdatePair(SoftwarePackage current, SoftwarePackage suggested) {
	/**
	 * Equivalent to the canonical constructor. Neither argument is checked for null.
	 */
	public static SoftwarePackageUpdatePair of(SoftwarePackage current, SoftwarePackage suggested) {
		return new SoftwarePackageUpdatePair(current, suggested);
	}
}
