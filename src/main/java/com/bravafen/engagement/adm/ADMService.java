/*
 * Declares an empty class in the ADM package, with no fields or methods.
 */
package com.bravafen.engagement.adm;

public class ADMService {
}
