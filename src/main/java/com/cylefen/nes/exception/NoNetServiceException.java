/*
 * Checked exception with no state; throwing it signals the condition by type.
 */
package com.cylefen.nes.exception;

public class NoNetServiceException extends Exception {

}
