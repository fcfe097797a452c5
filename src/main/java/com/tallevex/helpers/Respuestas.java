/*
 * Receives a Request's reply text and the action name it was given.
 */
package com.tallevex.helpers;

public interface Respuestas {
	public void processFinish(String output, String accion);
}
